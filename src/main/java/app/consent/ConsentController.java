/*
 * Implements the app's PrivacyBridge using the Appodeal consent library, Firebase and the Facebook
 * SDK. register installs a new instance as PrivacyManager's consent handler, and PrivacyManager
 * then calls into it. The last Appodeal Consent is kept in two places: the consent field and a
 * JSON string in Prefs under one key. saveConsent writes both, getSavedConsent loads them lazily,
 * and reset and clearConsent remove both. The two location checks send the same consent-info
 * request and report back through PrivacyManager callbacks, while the apply methods turn
 * PrivacyManager state into Firebase, Crashlytics, Facebook and ad-consent settings.
 */
package app.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import app.core.AppFacade;
import app.core.Prefs;
import app.privacy.CcpaManager;
import app.privacy.ConsentStatus;
import app.privacy.GdprManager;
import app.privacy.PrivacyBridge;
import app.privacy.PrivacyManager;
import app.privacy.PrivacyPromptListener;
import app.privacy.PromptHandler;
import consent.ConsentConfig;
import consent.CustomConsentManager;

import com.appodeal.consent.Consent;
import com.appodeal.consent.ConsentInfoUpdateListener;
import com.appodeal.consent.ConsentManager;
import com.appodeal.consent.ConsentManagerError;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

public class ConsentController implements PrivacyBridge {
    public static final String[] TEST_DEVICE_IDS = {"89813B29261C373CEDCAC44BE4FA27ED", "BEDAF8D29343E8857AF5D3370BC8D98C",
            "4BD5168F4E2F18E35BD7944A26D136A0", "BF64F04CDD883B538039EC32CCEF3ACA", "CEE823C6B1F2FD25DA98E390A7BB7937",
            "0F29112FA1950E86B6DF98B497C3E417"};

    /**
     * Registers this class as the consent handler
     */
    public static void register() {
        // Each call builds a fresh instance, and that instance's consent cache starts empty.
        PrivacyManager.setConsentHandler(new ConsentController());
    }

    /**
     * Cached consent. It stays null until getSavedConsent loads it from Prefs or saveConsent stores
     * one.
     */
    public Consent consent = null;

    @Override
    public boolean isEnabled() {
        // This is a fixed answer; nothing in this class changes it.
        return false;
    }

    @Override
    public Object getSavedConsent() {
        // The cached object wins, so Prefs is parsed at most once per successful load.
        if (consent != null) {
            return consent;
        } else {
            // Load the last saved consent data
            String dataStr = Prefs.getString("Appodeal-LastConsent", "");
            // The empty-string default stands for a missing key, so nothing is parsed and null is
            // returned.
            if (!dataStr.equals("")) {
                try {
                    JSONObject obj = new JSONObject(dataStr);
                    consent = new Consent(obj);
                    return consent;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppFacade.reportError(ex);
                    AppFacade.log("Error retrieving last Appodeal consent!");
                }
            }

            return null;
        }
    }

    @Override
    public void reset() {
        // The stored entry and the cached consent both go, so getSavedConsent returns null.
        consent = null;
        Prefs.remove("Appodeal-LastConsent");
        Prefs.commit();
    }

    @Override
    public void clearConsent() {
        // These are the same steps as reset: the cache and the stored entry are both cleared, so
        // getSavedConsent returns null until saveConsent runs again.
        consent = null;
        Prefs.remove("Appodeal-LastConsent");
        Prefs.commit();
    }

    @Override
    public void setGdprCallback() {
        // A new ConsentFormManager is built on every call.
        GdprManager.instance.setCallback(new ConsentFormManager());
    }

    @Override
    public boolean isConsentGiven() {
        // This is a fixed answer that does not look at the cached consent or Prefs.
        return false;
    }

    @Override
    public void applyAnalyticsType(PrivacyManager.AnalyticsType type) {
        // The app context is cast to Activity, so a context of any other type throws
        // ClassCastException here.
        Activity context = (Activity) AppFacade.getContext();
        boolean allow = false;
        boolean allowCrashes;
        // allow drives Firebase Analytics and Facebook, and allowCrashes drives Crashlytics. FULL
        // enables both, CRASH_ONLY enables only crash reporting, and any type without a case
        // enables neither.
        switch (type) {
            case FULL:
                allowCrashes = true;
                allow = true;
                break;
            case RESTRICTED:
                // For example, a CA location with restrictAnalytics true gives allow=false and
                // allowCrashes=true, the same as CRASH_ONLY. Any other location or flag falls
                // through to the same result as FULL.
                if (PrivacyManager.instance.location == PrivacyManager.LocationRegulation.CA && CcpaManager.instance.restrictAnalytics) {
                    allowCrashes = true;
                    break;
                }
                allowCrashes = true;
                allow = true;
                break;
            case CRASH_ONLY:
                allowCrashes = true;
                break;
            default:
                allowCrashes = false;
                break;
        }

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.setAnalyticsCollectionEnabled(allow);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(allowCrashes);

        // Facebook is only switched on here. A type that denies analytics leaves the SDK's earlier
        // state as it was.
        if (allow) {
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            FacebookSdk.fullyInitialize();
        }
    }

    @Override
    public void determineIfEea(Object activity) {
        final Activity context = (Activity) activity;

        AppFacade.log("Using Stack's ConsentManager to determine if EEA");
        // The answer arrives in the listener, so the outcome is reported through PrivacyManager
        // callbacks instead of being returned.
        ConsentManager.requestConsentInfoUpdate(context, PrivacyManager.getAdsAppKey(), new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(Consent consent) {
                // The consent status is stored on GdprManager before the zone is checked, whatever
                // zone comes back.
                ConsentStatus status = ConsentFormManager.toStatus(consent.getStatus());
                GdprManager.instance.consentStatus = status;

                // Only the GDPR zone counts as EEA. UNKNOWN is reported as a failure, and every
                // other zone, such as CCPA or NONE, is reported as outside the EEA.
                if (consent.getZone() == Consent.Zone.GDPR) {
                    PrivacyManager.instance.onEeaLocationUpdated(true);
                } else if (consent.getZone() == Consent.Zone.UNKNOWN) {
                    PrivacyManager.instance.onEeaLocationFailed("Stack returned UNKNOWN for Consent.Zone");
                } else {
                    PrivacyManager.instance.onEeaLocationUpdated(false);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(ConsentManagerError consentManagerError) {
                // The library's error message is passed on as the failure reason.
                PrivacyManager.instance.onEeaLocationFailed(consentManagerError.getMessage());
            }
        });
    }

    @Override
    public void saveConsent(Object newConsent) {
        // A non-Consent argument throws ClassCastException before anything is cached or written. A
        // null argument sets the cache to null and then fails at toJson.
        consent = (Consent) newConsent;

        // Saved under the same key that getSavedConsent reads.
        Prefs.putString("Appodeal-LastConsent", consent.toJson().toString());
        Prefs.commit();
    }

    @Override
    public void applyAdsType(PrivacyManager.AdsType adsType) {
        Activity context = (Activity) AppFacade.getContext();

        // Inside the EEA the whole stored Consent is forwarded. Outside it, only the
        // personalized-ads flag is sent.
        if (PrivacyManager.isEea()) {
            // This value is cast to Consent, so getConsentData must yield a Consent or null here.
            Object resp = PrivacyManager.getConsentData();
            if (resp != null) {
                Consent savedConsent = (Consent) resp;

                // toString(4) pretty-prints with a four-space indent. A failure there only loses
                // the log line, not the update below.
                try {
                    AppFacade.log("Updating Appodeal consent with: " + savedConsent.toJson().toString(4));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Apply consent for Appodeal
                PrivacyManager.updateAdConsentData(savedConsent);
            } else {
                // Inside the EEA, a missing saved consent means ads are given consent false.
                AppFacade.log("Nothing found about Appodeal consent. Defaulting to no consent");
                PrivacyManager.updateAdConsent(false);
            }
        } else {
            AppFacade.log("Updating Appodeal consent to " + PrivacyManager.isPersonalizedAds());
            PrivacyManager.updateAdConsent(PrivacyManager.isPersonalizedAds());
        }
    }

    @Override
    public void determineIfCa(Object activity) {
        final Activity context = (Activity) activity;
        // This is the same request as determineIfEea, but the zone is mapped to a California
        // status instead.
        ConsentManager.requestConsentInfoUpdate(context, PrivacyManager.getAdsAppKey(), new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(Consent consent) {
                // As in determineIfEea, GdprManager's status is updated from this response as
                // well.
                ConsentStatus status = ConsentFormManager.toStatus(consent.getStatus());
                GdprManager.instance.consentStatus = status;

                // CCPA maps to IS_CA, NONE and GDPR map to NOT_CA, and UNKNOWN maps to UNKNOWN.
                // Any other zone value makes no callback at all.
                switch (consent.getZone()) {
                    case CCPA:
                        PrivacyManager.instance.onCaLocationUpdated(PrivacyManager.CaStatus.IS_CA);
                        break;
                    case NONE:
                        PrivacyManager.instance.onCaLocationUpdated(PrivacyManager.CaStatus.NOT_CA);
                        break;
                    case GDPR:
                        PrivacyManager.instance.onCaLocationUpdated(PrivacyManager.CaStatus.NOT_CA);
                        break;
                    case UNKNOWN:
                        PrivacyManager.instance.onCaLocationUpdated(PrivacyManager.CaStatus.UNKNOWN);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(ConsentManagerError consentManagerError) {
                // A request failure goes to onCaLocationFailed with the library's message.
                PrivacyManager.instance.onCaLocationFailed(consentManagerError.getMessage());
            }
        });
    }

    @Override
    public void showPrivacyOptions() {
    }


    @Override
    public boolean isTrackingAllowed() {
        // This is a fixed answer that does not depend on the saved consent.
        return true;
    }

    @Override
    public void setCcpaCallback() {
        // CCPA callbacks go to an EmptyConsentListener created on each call.
        CcpaManager.instance.setCallback(new EmptyConsentListener());
    }

    @Override
    public void initCustomConsentManager(ConsentConfig config) {
        // A new ConsentStatusChecker is paired with the given config on each call.
        CustomConsentManager.instance.initialize(new ConsentStatusChecker(), config);
    }

    @Override
    public void showDialog(String message, String buttonLabel, Object activity, Object anchorView, PromptHandler dismissListener) {
        // A new popup is made for each call, because PrivacyNoticePopup keeps the state of one
        // showing in its fields.
        PrivacyNoticePopup dialog = new PrivacyNoticePopup();
        dialog.show(message, buttonLabel, activity, anchorView, dismissListener);
    }

    @Override
    public void showAnalyticsId(Object activity) {
        final Activity context = (Activity) activity;
        // getAppInstanceId is asynchronous, so the dialog or the error toast comes from this
        // completion listener.
        FirebaseAnalytics.getInstance(context).getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // A failed task, a null id and an empty id all lead to the error toast in the else
                // branch.
                if (task.isSuccessful() && task.getResult() != null && !task.getResult().equals("")) {
                    final String id = task.getResult();
                    // The dialog is built in a runnable handed to AppFacade.runInBackground, using
                    // the Activity captured above and the id fixed in the final local.
                    AppFacade.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("Firebase ID");
                            builder.setMessage("Your Firebase ID is " + id);
                            builder.setPositiveButton("Copy to Clipboard", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The id is handed to AppFacade.copyToClipboard before the success
                                    // toast is shown.
                                    AppFacade.copyToClipboard(id);
                                    AppFacade.showToast("Success", "Your Firebase ID has been copied to the clipboard.", false, context);
                                }
                            });

                            builder.setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Nothing needs to happen here
                                }
                            });
                            builder.create().show();
                        }
                    });
                } else {
                    AppFacade.showToast("Error", "Unable to retrieve your Firebase ID. Please try again later.", false, context);
                }
            }
        });
    }

    @Override
    public void showPromptDialog(boolean policyUpdated, boolean optOutEnabled, Object activity, Object anchorView,
                                 PrivacyPromptListener listener) {
        // A new ConsentPopup is made for each call, and all arguments are passed unchanged to
        // configure.
        ConsentPopup dialog = new ConsentPopup();
        dialog.configure(policyUpdated, optOutEnabled, activity, anchorView, listener);
    }

    @Override
    public void showResetAnalyticsDialog(Object activity) {
        final Activity context = (Activity) activity;
        // The confirmation dialog is built in a runnable handed to AppFacade.runInBackground.
        AppFacade.runInBackground(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Reset Analytics Data");
                builder.setMessage("This will reset all analytics data (for this app) that is stored locally on your device. Are you sure you want to reset?");
                // Reset sits in the negative-button slot and Cancel in the neutral one. Only Reset
                // clears Firebase's local analytics data and shows the success toast.
                builder.setNegativeButton("Reset", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FirebaseAnalytics.getInstance(context).resetAnalyticsData();
                        AppFacade.showToast("Success", "Your local analytics data for this app has been reset.", true, context);
                    }
                });

                builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing needs to happen here
                    }
                });
                builder.create().show();
            }
        });
    }
}
