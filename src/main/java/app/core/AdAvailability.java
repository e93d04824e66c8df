/*
 * Debug flags that AdRegistry reads, each combined there with the app's debug mode.
 */
package app.core;

public interface AdAvailability {

    boolean isCustomDebug();

    boolean isCustomStateDebug();
}
