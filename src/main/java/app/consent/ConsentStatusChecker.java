/*
 * Handles CustomConsentManager prompt events by fetching the current ad consent from the consent
 * library and logging either the status or the error message. The two consent-change callbacks do
 * nothing. The Activity used for the request comes from the shared CustomConsentManager.instance.
 */
package app.consent;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.appodeal.consent.Consent;
import com.appodeal.consent.ConsentForm;
import com.appodeal.consent.ConsentInfoUpdateListener;
import com.appodeal.consent.ConsentManager;
import com.appodeal.consent.ConsentManagerError;

import app.core.AppFacade;
import app.privacy.ConsentStatus;
import app.privacy.PrivacyManager;
import consent.ConsentListener;
import consent.CustomConsentManager;

public class ConsentStatusChecker implements ConsentListener {

    /**
     * Read once at construction; getActivity depends on this instance holding an Activity when a
     * prompt is shown.
     */
    public final CustomConsentManager manager= CustomConsentManager.instance;

    public ConsentForm consentForm = null;

    @Override
    public void onConsentPromptShown() {
        // The fetched status is only logged, never stored or passed on.
        ConsentManager.requestConsentInfoUpdate(getActivity(), PrivacyManager.getAdsAppKey(), new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(@NonNull Consent consent) {
                AppFacade.log("Got dummy ad consent status: "+ toStatus(consent.getStatus()));
            }


            @Override
            public void onFailedToUpdateConsentInfo(ConsentManagerError e) {
                AppFacade.log("Failed to get dummy ad consent status with error: " + e.getMessage());
            }
        });
    }

    @Override
    public void onAnalyticsConsentChanged(boolean isConsent) {

    }

    @Override
    public void onAdConsentChanged(boolean isConsent) {

    }

    /**
     * Same mapping as ConsentFormManager.toStatus: statuses of equal name map across, any other
     * value gives UNKNOWN, and a null status throws NullPointerException.
     */
    public static ConsentStatus toStatus(Consent.Status status) {
        switch (status) {
            case UNKNOWN:
                return ConsentStatus.UNKNOWN;
            case PERSONALIZED:
                return ConsentStatus.PERSONALIZED;
            case PARTLY_PERSONALIZED:
                return ConsentStatus.PARTLY_PERSONALIZED;
            case NON_PERSONALIZED:
                return ConsentStatus.NON_PERSONALIZED;
            default:
                return ConsentStatus.UNKNOWN;
        }
    }

    /**
     * The value comes from CustomConsentManager and must be an Activity, or a ClassCastException
     * follows.
     */
    public final Activity getActivity() {
        return (Activity) manager.getActivity();
    }
}
