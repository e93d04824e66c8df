/*
 * Tracks a user's California "do not sell" choice and turns it into ad and analytics modes on
 * PrivacyManager. setCallback loads the saved flags and compares the stored prompt index with the
 * remote one. showPrompt then either reapplies the saved choice or asks PrivacyManager for a
 * prompt, with this object as listener. The listener methods and the options menu record the
 * outcome through saveDismissed, saveOptedIn or saveDoNotSell, which write Prefs, store the
 * current remote index and notify the OptOutCallback, so setCallback must run before any of them.
 */
package app.privacy;

import java.util.ArrayList;

import app.core.AppFacade;
import app.core.KeyValueBase;
import app.core.Prefs;

public class CcpaManager extends RegulationManager implements PrivacyPromptListener {

    /**
     * Shared instance; resetPreferences reloads this one.
     */
    public static CcpaManager instance = new CcpaManager();

    /**
     * sellMode and restrictAnalytics come from remote settings in loadPreferences, and the other
     * two come from Prefs; dontSellMyInfo is kept false until privacyPrompted is set.
     */
    public boolean sellMode = false, restrictAnalytics = false, dontSellMyInfo = false, privacyPrompted = false;
    /**
     * -1 means no index was ever saved, so any remote index of 0 or more counts as newer.
     */
    public long ccpaPromptIndex = -1;
    /**
     * Set by loadPreferences when the stored index is below the remote one; savePromptIndex does
     * not clear it, only the next load does.
     */
    public boolean ccpaPromptIndexUpdated = false;
    public OptOutCallback callback;

    @Override
    public void showPrompt(boolean policyUpdated) {
        AppFacade.log("Privacy prompted? " + privacyPrompted
                + "\nSell mode? " + sellMode
                + "\nRestrict analytics? " + restrictAnalytics
                + "\nDon't sell my info? " + dontSellMyInfo);

        // An updated policy skips the saved-choice check and goes straight to the sell-mode
        // prompt.
        if (policyUpdated) {
            AppFacade.log("Privacy policy was updated! Showing updated privacy prompt.");
            showSellModePrompt(true);
            return;
        }

        promptIfNeeded();
    }

    @Override
    public void showOptionsMenu() {
        // Labels and actions are added in pairs, so each label sits at the same index as its
        // action.
        final ArrayList<String> labels = new ArrayList<String>();
        final ArrayList<KeyValueBase> actions = new ArrayList<KeyValueBase>();

        KeyValueBase privacy = new KeyValueBase() {
            @Override
            public void onPromptAccepted() {
                PrivacyManager.openPrivacyPolicy();
            }
        };

        KeyValueBase optOut = new KeyValueBase() {
            @Override
            public void onPromptAccepted() {
                AppFacade.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Saving the opt-out fires callback.onDoNotSell before the ad and
                        // analytics modes are switched.
                        confirmDoNotSell(CcpaManager.this);

                        PrivacyManager.instance.setAdsType(PrivacyManager.AdsType.NON_PERSONALIZED);
                        PrivacyManager.instance.setAnalyticsType(PrivacyManager.AnalyticsType.RESTRICTED);

                        AppFacade.showToast("Opt-out", "Your opt-out has been processed. Please restart the app for full effect.", true, activity);
                    }
                });
            }
        };

        KeyValueBase firebase = new KeyValueBase() {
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

        labels.add("Privacy Policy");
        actions.add(privacy);

        // The opt-out entry exists only in sell mode, so the menu has two or three entries.
        if (sellMode) {
            labels.add("Do Not Sell My Info");
            actions.add(optOut);
        }

        labels.add("See Firebase ID");
        actions.add(firebase);

        // activity is the field that openOptions set, and it is read when the runnable runs.
        AppFacade.runInBackground(new Runnable() {
            @Override
            public void run() {
                AppFacade.showOptionsWithExtra("Privacy Options", labels, actions, activity);
            }
        });
    }

    @Override
    public String describe() {
        return  "CCPAManager:\n" +
                "sellMode: " + sellMode + "\n" +
                "restrictAnalytics: " + restrictAnalytics + "\n" +
                "dontSellMyInfo: " + dontSellMyInfo + "\n" +
                "privacyPrompted: " + privacyPrompted + "\n" +
                "ccpaPromptIndex: " + ccpaPromptIndex + "\n" +
                "ccpaPromptIndexUpdated: " + ccpaPromptIndexUpdated + "\n" +
                "FORCE_PRIVACY_PROMPT: false";
    }

    @Override
    public boolean requiresPrompt() {
        return true;
    }

    @Override
    public void resetPromptState() {
        if (AppFacade.isDebug()) {
            // Debug builds only. A stored 0 makes the next load re-prompt whenever
            // getCcpaPromptIndex() is above 0.
            Prefs.putLong("CCPA-PromptIndex", 0);
            Prefs.commit();
        }
    }

    @Override
    public void clearPromptState() {
        if (AppFacade.isDebug()) {
            Prefs.putLong("CCPA-PromptIndex", 0);
            Prefs.commit();
        }
    }

    /**
     * Reapplies a saved choice only when the user was prompted and the stored index is current;
     * any other case shows the sell-mode prompt without the policy-updated flag.
     */
    public void promptIfNeeded() {
        AppFacade.log("Checking for opt-out status...");

        if (privacyPrompted && !ccpaPromptIndexUpdated && !isPromptSuppressed()) {
            // Only both flags true restrict the modes. For example, sellMode true with
            // dontSellMyInfo false still gives personalized ads and full analytics.
            if (sellMode && dontSellMyInfo) {
                PrivacyManager.instance.setAdsType(PrivacyManager.AdsType.NON_PERSONALIZED);
                PrivacyManager.instance.setAnalyticsType(PrivacyManager.AnalyticsType.RESTRICTED);
            }
            else {
                PrivacyManager.instance.setAdsType(PrivacyManager.AdsType.PERSONALIZED);
                PrivacyManager.instance.setAnalyticsType(PrivacyManager.AnalyticsType.FULL);
            }
        }
        else {
            // Reached when the user was never prompted or when the remote index has moved past the
            // stored one.
            showSellModePrompt(false);
        }
    }

    public void doNotSell() {
        AppFacade.log("User clicked Do Not Sell My Info");
        // The choice is persisted and the callback fired before the modes change.
        saveDoNotSell();
        PrivacyManager.instance.setAdsType(PrivacyManager.AdsType.NON_PERSONALIZED);
        PrivacyManager.instance.setAnalyticsType(PrivacyManager.AnalyticsType.RESTRICTED);
    }

    @Override
    public void onPromptDismissed(boolean policyUpdated, boolean optOutEnabled) {
        // Only dismissing the do-not-sell prompt counts as a choice and enables personalized ads.
        // A general dismissal saves nothing.
        if (optOutEnabled) {
            AppFacade.log("DNS privacy prompt dismissed");
            saveDismissed();
            PrivacyManager.instance.setAdsType(PrivacyManager.AdsType.PERSONALIZED);
            PrivacyManager.instance.setAnalyticsType(PrivacyManager.AnalyticsType.FULL);
        }
        else {
            AppFacade.log("General privacy prompt dismissed");
        }
    }

    @Override
    public void onDoNotSellClicked(boolean policyUpdated, boolean optOutEnabled) {
        doNotSell();
    }

    /**
     * Returns false in every build, so the check in promptIfNeeded rests on the other two flags.
     */
    public boolean isPromptSuppressed() {
        AppFacade.isDebug();
        return false;
    }

    /**
     * The callback is stored before state is loaded, and the save methods call it without a null
     * check.
     */
    public void setCallback(OptOutCallback callback) {
        this.callback = callback;
        loadPreferences();
    }

    public void loadPreferences() {
        privacyPrompted = Prefs.getBoolean("CCPA-PrivacyPrompted", false);

        if (privacyPrompted) {
            dontSellMyInfo = Prefs.getBoolean("CCPA-DontSellMyInfo", false);
        }
        else {
            dontSellMyInfo = false;
        }

        ccpaPromptIndex = Prefs.getLong("CCPA-PromptIndex", -1);

        AppFacade.log("Last prompt index is " + ccpaPromptIndex);
        AppFacade.log("Remote index is " + PrivacyManager.getCcpaPromptIndex());


        // Example: with nothing saved the stored value is -1, so a remote index of 0 sets the
        // flag. A stored 3 against a remote 3 leaves it false.
        if (ccpaPromptIndex < PrivacyManager.getCcpaPromptIndex()) {
            AppFacade.log("Remote Config says we need to re-prompt the user!");
            ccpaPromptIndexUpdated = true;
        }
        else {
            ccpaPromptIndexUpdated = false;
        }

        // Read again on each load, so remote changes take effect without touching Prefs.
        sellMode = PrivacyManager.isCcpaSellMode();
        restrictAnalytics = PrivacyManager.isCcpaRestrictAnalytics();
    }

    /**
     * Records a dismissal as not opting out. It makes the same writes as saveOptedIn but fires a
     * different callback.
     */
    public final void saveDismissed() {
        AppFacade.log("User dismissed Don't Sell My Info prompt. Saving that preference...");
        dontSellMyInfo = false;
        privacyPrompted = true;
        Prefs.putBoolean("CCPA-DontSellMyInfo", false);
        Prefs.putBoolean("CCPA-PrivacyPrompted", true);
        Prefs.commit();
        savePromptIndex();

        // Throws NullPointerException if setCallback has not run.
        callback.onPrivacyDismissed();
    }

    public final void saveOptedIn() {
        AppFacade.log("User is opted in inherently. Saving that preference...");
        dontSellMyInfo = false;
        privacyPrompted = true;
        Prefs.putBoolean("CCPA-DontSellMyInfo", false);
        Prefs.putBoolean("CCPA-PrivacyPrompted", true);
        Prefs.commit();
        savePromptIndex();

        callback.onOptedIn();
    }

    public final void saveDoNotSell() {
        AppFacade.log("User clicked Don't Sell My Info. Saving that preference...");
        dontSellMyInfo = true;
        privacyPrompted = true;
        Prefs.putBoolean("CCPA-DontSellMyInfo", true);
        Prefs.putBoolean("CCPA-PrivacyPrompted", true);
        Prefs.commit();
        savePromptIndex();

        callback.onDoNotSell();
    }

    public final void showSellModePrompt(boolean policyUpdated) {
        if (sellMode) {
            AppFacade.log("Sell mode is true, showing DNS privacy prompt");

            // optOutEnabled is false only for a user who already chose, when the policy changed
            // but the remote index did not. A first prompt, or a raised index, offers the opt-out.
            if (privacyPrompted && policyUpdated && !ccpaPromptIndexUpdated) {
                PrivacyManager.instance.requestConsent(policyUpdated, false, this);
            }
            else
                PrivacyManager.instance.requestConsent(policyUpdated, true, this);
        }
        else {
            AppFacade.log("Sell mode is false, showing general privacy prompt");

            // Outside sell mode, the opt-in is saved right after the request without waiting for
            // the listener, and the modes are set to personalized and full.
            PrivacyManager.instance.requestConsent(policyUpdated, false, this);
            saveOptedIn();

            PrivacyManager.instance.setAdsType(PrivacyManager.AdsType.PERSONALIZED);
            PrivacyManager.instance.setAnalyticsType(PrivacyManager.AnalyticsType.FULL);
        }
    }

    /**
     * Copies the remote index into the field and Prefs, so the next loadPreferences finds no newer
     * index.
     */
    public final void savePromptIndex() {
        ccpaPromptIndex = PrivacyManager.getCcpaPromptIndex();
        Prefs.putLong("CCPA-PromptIndex", ccpaPromptIndex);
        Prefs.commit();
    }

    /**
     * Debug only: after the keys are removed they read back as false, false and -1, so the reload
     * treats any remote index of 0 or more as new.
     */
    public static void resetPreferences() {
        if (AppFacade.isDebug()) {
            Prefs.remove("CCPA-DontSellMyInfo");
            Prefs.remove("CCPA-PrivacyPrompted");
            Prefs.remove("CCPA-PromptIndex");
            Prefs.commit();

            instance.loadPreferences();
        }
    }

    public static void confirmDoNotSell(CcpaManager manager) {
        manager.saveDoNotSell();
    }

    /**
     * Nothing is saved here; only a dismissal or a do-not-sell click records a choice.
     */
    @Override
    public void onConsentGiven(boolean policyUpdated, boolean optOutEnabled) {
    }

}
