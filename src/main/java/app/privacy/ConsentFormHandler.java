package app.privacy;

/**
 * GdprManager's link to the consent SDK's form and the analytics dialog. Results come back
 * through GdprManager.
 */
public interface ConsentFormHandler {

    void clearConsent();
    void showConsentForm();
    void requestConsentInfo();
    void onAdConsentChecked();
    void showAnalyticsConsentDialog();

    void onDefaultNonPersonal();
    void onNonPersonalAdsChosen();
    void onPersonalAdsChosen();
    void onAnalyticsDeclined();
    void onAnalyticsAccepted();
    void onAnalyticsRevoked();

}
