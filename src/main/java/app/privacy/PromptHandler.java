/*
 * Receives the outcome of a simple privacy notice: accepted, declined or dismissed.
 */
package app.privacy;

public interface PromptHandler {

    public void onPromptAccepted();
    public void onPromptDeclined();
    public void onDismiss();

}
