/*
 * Platform calls that AppFacade forwards clipboard, links and screen size to.
 */
package app.core;

/**
 * Platform specific functions
 */
public interface Platform {

    public void copyToClipboard(String text);

    void openURI(String uri);

    float getScreenHeight();

    float getScreenWidth();
}
