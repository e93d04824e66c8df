/*
 * Manages EU ad and analytics consent as two separate decisions, each with a prompted flag, a
 * value and a remote index kept in Prefs. setCallback loads them. showPrompt checks ad consent
 * first when the SDK is initialized, and every ad outcome ends in checkAnalyticsConsent, so both
 * decisions are settled in that order. Consent form work goes through the ConsentFormHandler
 * callback, while onConsentUpdated, onConsentFormClosed and the two failure handlers map form
 * results onto the save methods. The options menu lets the user change or revoke either choice
 * later.
 */
package app.privacy;

import java.util.ArrayList;
import java.util.Arrays;

import app.core.AppFacade;
import app.core.KeyValueBase;
import app.core.Prefs;

public class GdprManager extends RegulationManager implements PromptHandler {

    /**
     * Shared instance; resetConsent reloads this one.
     */
    public static GdprManager instance = new GdprManager();

    public ConsentFormHandler callback;
    /**
     * null means no form result is known, and checkAdConsent then asks for consent info instead of
     * showing the form.
     */
    public ConsentStatus consentStatus = null;
    public boolean showPersonalizedAds = false;
    public boolean analyticsEnabled = false;
    public boolean analyticsConsentPrompted = false;
    public boolean adConsentPrompted = false;
    /**
     * -1 means never saved, so any remote index of 0 or more is newer.
     */
    public long analyticsConsentIndex = -1;
    public long adConsentIndex = -1;
    /**
     * Set by loadConsentState when a stored index is below the remote one, and cleared by the
     * check methods once they decide to prompt.
     */
    public boolean analyticsConsentIndexUpdated = false;
    public boolean adConsentIndexUpdated = false;


    /**
     * The labels must match the strings that handleRevokeChoice compares. The conditions mirror
     * hasNoConsent, so when that returns false at least one label is added.
     */
    public ArrayList<String> getRevocableOptions() {
        ArrayList<String> options = new ArrayList<String>();

        if (adConsentPrompted && showPersonalizedAds) {
            options.add("Revoke Ads Consent");
        }

        if (analyticsConsentPrompted && analyticsEnabled) {
            options.add("Revoke Analytics Consent");
        }

        return options;
    }

    public void setCallback(ConsentFormHandler callback) {
        this.callback = callback;
        // loadConsentState may call callback.clearConsent, so the callback is stored first.
        loadConsentState();
    }

    @Override
    public boolean requiresPrompt() {
        return true;
    }

    public void loadConsentState() {
        adConsentPrompted = Prefs.getBoolean("GDPR-AdConsentPrompted", false);

        // A stored value counts only once the matching prompted flag is set.
        if (adConsentPrompted) {
            showPersonalizedAds = Prefs.getBoolean("GDPR-ShowPersonalizedAds", false);
        }
        else {
            showPersonalizedAds = false;
        }

        analyticsConsentPrompted = Prefs.getBoolean("GDPR-AnalyticsConsentPrompted", false);

        if (analyticsConsentPrompted) {
            analyticsEnabled = Prefs.getBoolean("GDPR-Analytics", false);
        }
        else {
            analyticsEnabled = false;
        }

        // handle analytics consent index
        analyticsConsentIndex = Prefs.getLong("GDPR-AnalyticsConsentIndex", -1);

        AppFacade.log("Last analytics consent index is " + analyticsConsentIndex);
        AppFacade.log("Remote index is " + PrivacyManager.getGdprAnalyticsConsentIndex());

        if (analyticsConsentIndex < PrivacyManager.getGdprAnalyticsConsentIndex()) {
            AppFacade.log("We need to re-obtain analytics consent!");
            analyticsConsentIndexUpdated = true;
        }
        else {
            analyticsConsentIndexUpdated = false;
        }

        // handle ad consent index

        adConsentIndex = Prefs.getLong("GDPR-AdConsentIndex", -1);

        AppFacade.log("Last ad consent index is " + adConsentIndex);
        AppFacade.log("Remote index is " + PrivacyManager.getGdprAdConsentIndex());


        // Example: with nothing saved the stored value is -1, so a remote ad index of 0 is newer,
        // and the stored form consent is cleared and consentStatus reset. The analytics branch
        // above does not call the callback.
        if (adConsentIndex < PrivacyManager.getGdprAdConsentIndex()) {
            AppFacade.log("We need to re-obtain ad consent!");

            callback.clearConsent();
            consentStatus = null;

            adConsentIndexUpdated = true;
        }
        else {
            adConsentIndexUpdated = false;
        }
    }

    /**
     * True when neither personalized ads nor analytics are granted. Example: ads prompted but
     * non-personal, with analytics never prompted, gives true.
     */
    public boolean hasNoConsent() {
        return (!adConsentPrompted || !showPersonalizedAds) && (!analyticsConsentPrompted || !analyticsEnabled);
    }

    /**
     * status must be non-null because its name is logged.
     */
    public void onConsentUpdated(ConsentStatus status) {
        AppFacade.log("Updated consent! Consent is " + status.name());
        this.consentStatus = status;

        // isConsentRequired returns false, so the status decides: PERSONALIZED saves personal ads,
        // UNKNOWN shows the form, and NON_PERSONALIZED or PARTLY_PERSONALIZED save non-personal
        // ads.
        if (isConsentRequired()) {
            callback.showConsentForm();
            return;
        }

        if (status == ConsentStatus.PERSONALIZED) {
            savePersonalized();
        }
        else if (status == ConsentStatus.UNKNOWN) {
            callback.showConsentForm();
        }
        else {
            saveNonPersonalized();
        }
    }

    public void onConsentFormClosed(ConsentStatus status, boolean userPrefersAdFree) {
        if (status == ConsentStatus.UNKNOWN) {
            // must've pressed X
            AppFacade.log("User must've pressed X on Stack's consent form. Assume they want non-personalized ads and don't show the form again.");
            // Saved as non-personal, so checkAdConsent does not show the form again until the
            // remote ad index rises.
            status = ConsentStatus.NON_PERSONALIZED;
        }

        AppFacade.log("Consent form closed with consent status: " + status);

        if (status == ConsentStatus.PERSONALIZED) {
            AppFacade.log("Yay, the user wants personalized ads!");
            savePersonalized();
        }
        else if (status == ConsentStatus.PARTLY_PERSONALIZED) {
            // isToastLogs decides how a partial choice is saved: true saves personal ads and false
            // saves non-personal.
            if (AppFacade.isToastLogs()) {
                AppFacade.log("User wants partly personalied ads. The consent object will convey that and we'll treat this as a personal ads choice");

                savePersonalized();
            }
            else {
                AppFacade.log("User wants partly personalied ads. The consent object would convey this but we can't use that for iOS, so treating it as non-personal");

                saveNonPersonalized();
            }
        }
        else if (status == ConsentStatus.NON_PERSONALIZED) {
            AppFacade.log("The user wants non-personalized ads");
            saveNonPersonalized();
        }
    }

    /**
     * The fallback is not written to Prefs, so the next start asks again.
     */
    public void onConsentFormFailed(String error) {
        AppFacade.log("Consent form failed with error: " + error);
        defaultNonPersonalized();
    }

    public void onConsentInfoUpdateFailed(String error) {
        AppFacade.log("Failed to update consent info with error: " + error);
        consentStatus = null;

        // A remote flag chooses between showing the form anyway and the unsaved non-personal
        // fallback.
        if (PrivacyManager.isGdprGetAdConsentOnGoogleError()) {
            callback.showConsentForm();
        }
        else {
            defaultNonPersonalized();
        }
    }

    /**
     * Accepting or declining the policy notice stores nothing; only onDismiss continues the flow.
     */
    @Override
    public void onPromptAccepted() {

    }

    @Override
    public void onPromptDeclined() {

    }

    public void onAnalyticsAccepted() {
        saveAnalyticsConsent();
    }

    public void onAnalyticsDeclined() {
        saveAnalyticsDeclined();
    }

    @Override
    public void showPrompt(boolean policyUpdated) {
        // With policyUpdated true only the notice is requested; the consent checks run only when
        // showPrompt gets false, as onDismiss passes.
        if (policyUpdated) {
            AppFacade.log("Privacy policy was updated! Showing updated privacy prompt.");

            PrivacyManager.instance.requestConsentCustom("We've updated our Privacy Policy! Please review it to learn more about how we and our partners collect and use your data.", "", this);
        }
        else {
            AppFacade.log("lastConsent is " + consentStatus
                    + "\nAd consent prompted? " + adConsentPrompted
                    + "\nShow personalized ads? " + showPersonalizedAds
                    + "\nAnalytics consent prompted? " + analyticsConsentPrompted
                    + "\nCollect analytics? " + analyticsEnabled);

            AppFacade.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Without an initialized SDK only analytics is checked. With it, every ad
                    // outcome also reaches checkAnalyticsConsent.
                    if (PrivacyManager.isSdkInitialized()) {
                        checkAdConsent();
                    }
                    else {
                        checkAnalyticsConsent();
                    }
                }
            });
        }
    }

    @Override
    public void showOptionsMenu() {
        // The four labels are fixed, and the actions below are added in the same order so each
        // sits at its label's index.
        final ArrayList<String> labels = new ArrayList<String>(Arrays.asList("Privacy Policy", "Change Data Choices", "Revoke Consent", "See Firebase ID"));
        final ArrayList<KeyValueBase> actions = new ArrayList<KeyValueBase>();

        final KeyValueBase privacy = new KeyValueBase() {
            @Override
            public void onPromptAccepted() {
                PrivacyManager.openPrivacyPolicy();
            }
        };

        final KeyValueBase dataChoices = new KeyValueBase() {
            @Override
            public void onPromptAccepted() {
                openDataChoices(GdprManager.this);
            }
        };

        final KeyValueBase revoke = new KeyValueBase() {
            @Override
            public void onPromptAccepted() {
                openRevokeDialog(GdprManager.this);
            }
        };

        final KeyValueBase firebase = new KeyValueBase() {
            @Override
            public void onPromptAccepted() {
                AppFacade.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        PrivacyManager.instance.showAnalyticsId();
                    }
                });
            }
        };

        actions.add(privacy);
        actions.add(dataChoices);
        actions.add(revoke);
        actions.add(firebase);

        AppFacade.runInBackground(new Runnable() {
            @Override
            public void run() {
                AppFacade.showOptionsWithExtra("Privacy Options", labels, actions, activity);
            }
        });
    }

    @Override
    public String describe() {
        return  "ConsentManager:\n" +
                "showPersonalizedAds: " + showPersonalizedAds + "\n" +
                "adConsentPrompted: " + adConsentPrompted + "\n" +
                "adConsentIndex: " + adConsentIndex + "\n" +
                "adConsentIndexUpdated: " + adConsentIndexUpdated + "\n" +
                "analytics: " + analyticsEnabled + "\n" +
                "analyticsConsentPrompted: " + analyticsConsentPrompted + "\n" +
                "analyticsConsentIndex: " + analyticsConsentIndex + "\n" +
                "analyticsConsentIndexUpdated: " + analyticsConsentIndexUpdated + "\n" +
                "lastConsent: " + consentStatus + "\n" +
                "FORCE_ADS_PROMPT: false" + "\n" +
                "FORCE_ANALYTICS_PROMPT: false";
    }

    @Override
    public void resetPromptState() {
        // Debug only: a stored 0 makes the next load redo ad consent whenever the remote ad index
        // is above 0; clearPromptState does the same for analytics.
        if (AppFacade.isDebug()) {
            Prefs.putLong("GDPR-AdConsentIndex", 0);
            Prefs.commit();
        }
    }

    @Override
    public void clearPromptState() {
        if (AppFacade.isDebug()) {
            Prefs.putLong("GDPR-AnalyticsConsentIndex", 0);
            Prefs.commit();
        }
    }

    @Override
    public void onDismiss() {
        showPrompt(false);
    }

    public void checkAdConsentOnStart() {
        // Nothing is shown when isTrackingDenied is true. Otherwise the status is cleared so the
        // form starts fresh.
        if (PrivacyManager.isTrackingDenied()) {
            AppFacade.log("Tracking is not allowed according to ATT settings. No need to worry about ad consent.");
        }
        else {
            consentStatus = null;
            callback.showConsentForm();
        }
    }

    public void confirmAnalytics() {
        callback.showAnalyticsConsentDialog();
    }

    public static void openDataChoices(GdprManager manager) {
        manager.showDataChoices();
    }

    public final void showDataChoices() {
        final ArrayList<String> labels = new ArrayList<String>();
        final ArrayList<KeyValueBase> actions = new ArrayList<KeyValueBase>();

        KeyValueBase analytics = new KeyValueBase() {
            @Override
            public void onPromptAccepted() {
                AppFacade.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        confirmAnalytics();
                    }
                });
            }
        };

        // The Ads entry appears only with the SDK initialized and tracking allowed. Its label and
        // action are added together to keep indexes aligned.
        if (PrivacyManager.isSdkInitialized() && !PrivacyManager.isTrackingDenied()) {
            labels.add("Ads Data");
            actions.add(new KeyValueBase() {
                @Override
                public void onPromptAccepted() {
                    AppFacade.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            checkAdConsentOnStart();
                        }
                    });
                }
            });
        }

        // Analytics is always the last entry, so the list has one or two entries.
        labels.add("Analytics Data");

        actions.add(analytics);

        AppFacade.runInBackground(new Runnable() {
            @Override
            public void run() {
                AppFacade.showOptionsWithExtra("Change Data Choices", labels, actions, activity);
            }
        });
    }

    public static void openRevokeDialog(GdprManager manager) {
        manager.showRevokeDialog();
    }

    /**
     * When tracking is denied, non-personal ads are persisted without asking. Otherwise a choice
     * made under a current index is reapplied through the save methods, and any other case shows
     * the form when a status is known or asks for consent info first.
     */
    public void checkAdConsent() {
        if (PrivacyManager.isTrackingDenied()) {
            AppFacade.log("Tracking is not allowed according to ATT settings. No need to worry about ad consent.");
            saveNonPersonalized();
        }
        else {
            AppFacade.log("Checking for ad consent status...");

            if (adConsentPrompted && !adConsentIndexUpdated && !isConsentRequired()) {
                callback.onAdConsentChecked();

                if (showPersonalizedAds) {
                    savePersonalized();
                }
                else {
                    saveNonPersonalized();
                }
            }
            else {
                // Cleared before prompting, so a later check in this session that finds
                // adConsentPrompted set reapplies the saved value instead of prompting again.
                adConsentIndexUpdated = false;

                if (consentStatus != null) {
                    callback.showConsentForm();
                }
                else {
                    callback.requestConsentInfo();
                }
            }
        }
    }

    /**
     * Follows checkAdConsent for analytics. Reapplying goes through the save methods, which
     * rewrite Prefs and the index and fire the callback again.
     */
    public void checkAnalyticsConsent()	{
        AppFacade.log("Checking for analytics consent status...");

        if (analyticsConsentPrompted && !analyticsConsentIndexUpdated && !isAnalyticsConsentRequired()) {
            if (analyticsEnabled) {
                saveAnalyticsConsent();
            }
            else {
                saveAnalyticsDeclined();
            }
        }
        else {
            analyticsConsentIndexUpdated = false;
            callback.showAnalyticsConsentDialog();
        }
    }

    /**
     * Both methods return false in every build, so the checks depend on the prompted flags and the
     * indexes.
     */
    public boolean isConsentRequired() {
        AppFacade.isDebug();
        return false;
    }

    public boolean isAnalyticsConsentRequired() {
        AppFacade.isDebug();
        return false;
    }

    /**
     * Clears the in-memory ad flags without writing Prefs, so the next load restores what was
     * saved; the analytics check still follows.
     */
    public final void defaultNonPersonalized() {
        AppFacade.log("Defaulting to nonpersonal ads for now...");
        adConsentPrompted = false;
        showPersonalizedAds = false;
        callback.onDefaultNonPersonal();
        PrivacyManager.instance.setAdsType(PrivacyManager.AdsType.NON_PERSONALIZED);
        checkAnalyticsConsent();
    }

    /**
     * Writing the remote index marks this ad decision as current for the next loadConsentState.
     */
    public final void saveAdConsentIndex() {
        adConsentIndex = PrivacyManager.getGdprAdConsentIndex();
        Prefs.putLong("GDPR-AdConsentIndex", adConsentIndex);
        Prefs.commit();
    }

    public final void saveAnalyticsConsentIndex() {
        analyticsConsentIndex = PrivacyManager.getGdprAnalyticsConsentIndex();
        Prefs.putLong("GDPR-AnalyticsConsentIndex", analyticsConsentIndex);
        Prefs.commit();
    }

    /**
     * Flags and index are committed before the callback and the mode change, and the flow then
     * moves on to analytics.
     */
    public final void saveNonPersonalized()	{
        AppFacade.log("User wants nonpersonal ads. Saving that preference...");
        adConsentPrompted = true;
        showPersonalizedAds = false;
        Prefs.putBoolean("GDPR-AdConsentPrompted", true);
        Prefs.putBoolean("GDPR-ShowPersonalizedAds", false);
        Prefs.commit();
        saveAdConsentIndex();

        callback.onNonPersonalAdsChosen();
        PrivacyManager.instance.setAdsType(PrivacyManager.AdsType.NON_PERSONALIZED);
        checkAnalyticsConsent();
    }

    public final void savePersonalized() {
        AppFacade.log("User wants personal ads. Saving that preference...");
        adConsentPrompted = true;
        showPersonalizedAds = true;
        Prefs.putBoolean("GDPR-AdConsentPrompted", true);
        Prefs.putBoolean("GDPR-ShowPersonalizedAds", true);
        Prefs.commit();
        saveAdConsentIndex();

        callback.onPersonalAdsChosen();
        PrivacyManager.instance.setAdsType(PrivacyManager.AdsType.PERSONALIZED);
        checkAnalyticsConsent();
    }

    /**
     * Analytics outcomes end the flow, and nothing is checked after them.
     */
    public final void saveAnalyticsDeclined() {
        AppFacade.log("User doesn't want analytics. Saving that preference...");
        analyticsConsentPrompted = true;
        analyticsEnabled = false;
        Prefs.putBoolean("GDPR-AnalyticsConsentPrompted", true);
        Prefs.putBoolean("GDPR-Analytics", false);
        Prefs.commit();
        saveAnalyticsConsentIndex();

        callback.onAnalyticsDeclined();
        PrivacyManager.instance.setAnalyticsType(PrivacyManager.AnalyticsType.DISABLED);
    }

    public final void saveAnalyticsConsent()	{
        AppFacade.log("User wants analytics. Saving that preference...");
        analyticsConsentPrompted = true;
        analyticsEnabled = true;
        Prefs.putBoolean("GDPR-AnalyticsConsentPrompted", true);
        Prefs.putBoolean("GDPR-Analytics", true);
        Prefs.commit();
        saveAnalyticsConsentIndex();

        callback.onAnalyticsAccepted();
        PrivacyManager.instance.setAnalyticsType(PrivacyManager.AnalyticsType.FULL);
    }

    /**
     * Debug only: the removed keys read back as false and -1, so the reload sees any remote index
     * of 0 or more as new, which calls callback.clearConsent.
     */
    public static void resetConsent() {
        if (AppFacade.isDebug()) {
            Prefs.remove("GDPR-ShowPersonalizedAds");
            Prefs.remove("GDPR-AdConsentPrompted");
            Prefs.remove("GDPR-AdConsentIndex");
            Prefs.remove("GDPR-Analytics");
            Prefs.remove("GDPR-AnalyticsConsentPrompted");
            Prefs.remove("GDPR-AnalyticsConsentIndex");
            Prefs.commit();

            instance.loadConsentState();
        }
    }

    /**
     * Only the personalized flag is written, and adConsentPrompted and the index stay as they
     * were. Until a new form result arrives, a later checkAdConsent therefore reapplies
     * non-personal ads.
     */
    public final void revokeAdConsent() {
        AppFacade.log("User is revoking ad consent!");
        consentStatus = null;
        showPersonalizedAds = false;

        Prefs.putBoolean("GDPR-ShowPersonalizedAds", false);
        Prefs.commit();
        callback.clearConsent();

        // The form is not shown when isTrackingDenied is true.
        if (!PrivacyManager.isTrackingDenied()) {
            callback.showConsentForm();
        }
    }

    public final void revokeAnalyticsConsent() {
        AppFacade.log("User is revoking analytics consent!");
        // saveAnalyticsDeclined already writes Prefs, fires onAnalyticsDeclined and disables
        // analytics; onAnalyticsRevoked comes after the toast.
        saveAnalyticsDeclined();

        AppFacade.showToast("Consent Revoked!", "We will no longer collect data from you for analytics purposes. Restart the app for full effect.", true, activity);

        callback.onAnalyticsRevoked();
        PrivacyManager.instance.setAnalyticsType(PrivacyManager.AnalyticsType.DISABLED);
    }

    public final void showRevokeDialog() {
        // The guard uses the same conditions as getRevocableOptions, so the dialog never opens
        // with an empty list.
        if (hasNoConsent()) {
            AppFacade.showToast("Error", "You haven't consented to anything!", false, activity);
            return;
        }

        final ArrayList<String> labels = getRevocableOptions();
        final ArrayList<KeyValueBase> actions = new ArrayList<KeyValueBase>();

        // Each listener keeps the shared list and its own index, which handleRevokeChoice uses to
        // read the label back.
        for (int i = 0; i < labels.size(); i++) {
            actions.add(new RevokeChoiceListener(this, labels, i));
        }

        AppFacade.runInBackground(new Runnable() {
            @Override
            public void run() {
                AppFacade.showOptionsWithExtra("Which consent would you like to revoke?", labels, actions, activity);
            }
        });
    }

    /**
     * Matches on the label text; any label other than the two known ones does nothing.
     */
    public void handleRevokeChoice(ArrayList<String> choices, int choice) {
        String option = choices.get(choice);
        if (option.equals("Revoke Ads Consent")) {
            revokeAdConsent();
        }
        else if (option.equals("Revoke Analytics Consent")) {
            revokeAnalyticsConsent();
        }
    }

}
