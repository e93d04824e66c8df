/*
 * Declares the platform side of privacy handling: consent storage, regional checks, ad and
 * analytics modes and prompt dialogs. Activity, view and consent values are typed as Object, so
 * this interface names no UI or SDK class.
 */
package app.privacy;

import consent.ConsentConfig;

public interface PrivacyBridge {

    void initCustomConsentManager(ConsentConfig config);

    void showAnalyticsId(Object activity);

    Object getSavedConsent();

    void showResetAnalyticsDialog(Object activity);

    void applyAdsType(PrivacyManager.AdsType adsType);

    void applyAnalyticsType(PrivacyManager.AnalyticsType analyticsType);

    void determineIfEea(Object activity);

    boolean isConsentGiven();

    void clearConsent();

    boolean isTrackingAllowed();

    void setGdprCallback();

    void setCcpaCallback();

    void reset();

    void saveConsent(Object consent);

    boolean isEnabled();

    void determineIfCa(Object activity);

    void showDialog(String message, String buttonLabel, Object activity, Object anchorView, PromptHandler handler);

    void showPrivacyOptions();

    /**
     * Carries the same policyUpdated and optOutEnabled pair that PrivacyPromptListener callbacks
     * receive.
     */
    void showPromptDialog(boolean policyUpdated, boolean optOutEnabled, Object activity, Object rootView, PrivacyPromptListener listener);

}
