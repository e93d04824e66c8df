/*
 * Notified by CcpaManager after each saved CCPA choice, once Prefs are committed.
 */
package app.privacy;

public interface OptOutCallback {

    public void onPrivacyDismissed();

    public void onOptedIn();

    public void onDoNotSell();

}
