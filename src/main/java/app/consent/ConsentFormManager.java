/*
 * Connects the GdprManager presenter to the consent library. requestConsentInfo and
 * onAdConsentChecked fetch the current consent with the app's ads key, and showConsentForm loads
 * and displays the library's form. Results go back to the presenter as ConsentStatus values
 * through toStatus, and failures go back as the error message. showAnalyticsConsentDialog builds a
 * separate two-button dialog whose buttons report the choice to the presenter. Every request takes
 * its Activity from the shared GdprManager.instance, so that instance must hold an Activity before
 * any of these calls.
 */
package app.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.appodeal.consent.Consent;
import com.appodeal.consent.ConsentForm;
import com.appodeal.consent.ConsentFormListener;
import com.appodeal.consent.ConsentInfoUpdateListener;
import com.appodeal.consent.ConsentManager;
import com.appodeal.consent.ConsentManagerError;

import app.core.AppFacade;
import app.privacy.ConsentFormHandler;
import app.privacy.ConsentStatus;
import app.privacy.GdprManager;
import app.privacy.PrivacyManager;

public class ConsentFormManager implements ConsentFormHandler {

    /**
     * Read once when the object is built; getActivity and every callback that reports to the
     * presenter go through this reference.
     */
    public GdprManager presenter = GdprManager.instance;

    /**
     * Holds the most recent form; each showConsentForm call replaces it with a newly built one.
     */
    public ConsentForm consentForm = null;

    @Override
    public void onAdConsentChecked() {
        // The fetched status is only logged and nothing reaches the presenter, unlike
        // requestConsentInfo, which reports both outcomes.
        ConsentManager.requestConsentInfoUpdate(getActivity(), PrivacyManager.getAdsAppKey(), new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(Consent consent) {
                AppFacade.log("Got dummy ad consent status: "+ toStatus(consent.getStatus()));
            }

            @Override
            public void onFailedToUpdateConsentInfo(ConsentManagerError e) {
                AppFacade.log("Failed to get dummy ad consent status with error: " + e.getMessage());
            }
        });
    }

    /*
    Show Consent Modal on Top of App Screen
     */
    @Override
    public void showConsentForm() {
        final Activity activity = getActivity();
        // The form is shown from onConsentFormLoaded, so nothing appears until the load call at
        // the end of this method completes; a load error is passed to the presenter instead of
        // showing anything.
        consentForm = new ConsentForm(activity, new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded(@NonNull ConsentForm consentForm) {
                AppFacade.log("Consent form loaded!");
                consentForm.show();
            }

            @Override
            public void onConsentFormError(ConsentManagerError error) {
                getPresenter().onConsentFormFailed(error.getMessage());
            }

            @Override
            public void onConsentFormOpened() {
                AppFacade.log("Consent form opened!");
            }

            @Override
            public void onConsentFormClosed(@NonNull Consent consent) {
                // An UNKNOWN status is not passed to saveConsent, but the presenter is still told
                // of every close, UNKNOWN included, always with false as the second argument.
                if (consent.getStatus() != Consent.Status.UNKNOWN) {
                    PrivacyManager.saveConsent(consent);
                }
                getPresenter().onConsentFormClosed(toStatus(consent.getStatus()), false);
            }
        });
        consentForm.load();
    }

    @Override
    public void onDefaultNonPersonal() {

    }

    @Override
    public void onNonPersonalAdsChosen() {

    }

    @Override
    public void onPersonalAdsChosen() {

    }

    /*
    Showing Custom Dialog on Top of App Screen
     */
    @Override
    public void showAnalyticsConsentDialog() {
        final Activity activity = getActivity();
        final LayoutInflater inflater = activity.getLayoutInflater();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The three TextViews found next get LinkMovementMethod so links in their text respond to
        // taps rather than showing as plain text.
        View view = inflater.inflate(LayoutIds.alertLayout, null);
        ((TextView) view.findViewById(ViewIds.firstLinkText)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) view.findViewById(ViewIds.secondLinkText)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) view.findViewById(ViewIds.thirdLinkText)).setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(view);

        // Only a positive and a neutral button are set and no cancel listener is added, so the
        // presenter hears of a choice only through these two click listeners.
        builder.setPositiveButton("Yes, I consent to sharing analytics data",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPresenter().onAnalyticsAccepted();
                    }
                });

        builder.setNeutralButton("No, I do not want to share analytics data", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPresenter().onAnalyticsDeclined();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onAnalyticsDeclined() {

    }

    @Override
    public void onAnalyticsAccepted() {

    }

    @Override
    public void onAnalyticsRevoked() {

    }

    @Override
    public void requestConsentInfo() {
        // Both the fetched status and a failure message are forwarded to the presenter, so it
        // always gets exactly one callback per request.
        ConsentManager.requestConsentInfoUpdate(getActivity(), PrivacyManager.getAdsAppKey(), new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(Consent consent) {
                getPresenter().onConsentUpdated(toStatus(consent.getStatus()));
            }

            @Override
            public void onFailedToUpdateConsentInfo(@NonNull ConsentManagerError error) {
                getPresenter().onConsentInfoUpdateFailed(error.getMessage());
            }
        });
    }

    @Override
    public void clearConsent() {
        // Both steps go to PrivacyManager: stored consent is reset first, then ad consent is
        // marked as not given.
        PrivacyManager.onConsentReset();
        PrivacyManager.updateAdConsent(false);
    }

    /**
     * Maps each library status to the ConsentStatus of the same name, for example
     * PARTLY_PERSONALIZED to PARTLY_PERSONALIZED; any other value falls to UNKNOWN, and a null
     * status throws NullPointerException from the switch.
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

    public final Activity getActivity() {
        // The cast throws ClassCastException if the presenter holds something other than an
        // Activity.
        return (Activity) presenter.getActivity();
    }

    private GdprManager getPresenter() {
        return presenter;
    }
}
