package app.privacy;

/**
 * Prompt results. CcpaManager acts only on dismissal and do-not-sell.
 */
public interface PrivacyPromptListener {

    void onConsentGiven(boolean personal, boolean updated);
    void onPromptDismissed(boolean personal, boolean updated);
    void onDoNotSellClicked(boolean personal, boolean updated);

}
