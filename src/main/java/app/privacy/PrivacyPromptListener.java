/*
 * Receives CCPA prompt outcomes along with the prompt's policyUpdated and optOutEnabled flags.
 */
package app.privacy;

public interface PrivacyPromptListener {

    void onConsentGiven(boolean policyUpdated, boolean optOutEnabled);
    void onPromptDismissed(boolean policyUpdated, boolean optOutEnabled);
    void onDoNotSellClicked(boolean policyUpdated, boolean optOutEnabled);

}
