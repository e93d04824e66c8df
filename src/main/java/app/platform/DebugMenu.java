/*
 * Static debug actions that report ad and privacy state and reset or override it. Most calls
 * forward directly to AdManager or PrivacyManager. The two "change" methods build a pick list in
 * which each label is paired by position with an action that applies that choice. The list is then
 * shown through AppFacade.showOptionsWithExtra, posted with runInBackground.
 */
package app.platform;

import java.util.ArrayList;

import app.ads.AdManager;
import app.core.AppFacade;
import app.core.KeyValueBase;
import app.privacy.PrivacyManager;

public class DebugMenu {
    /**
     * Builds a five-line report of the interstitial flags and passes it with the caller's extra
     * object to AppFacade.showToast.
     */
    public static void showInterstitialDetails(final Object extra) {
        AppFacade.showToast("Interstitial Details", "isInterstitialLoaded = "+ AdManager.isInterstitialReady()+"\n" +
                "isInterstitialLoading = "+AdManager.isInterstitialLoading()+"\n"+
                "isInterstitialFailed = "+AdManager.isInterstitialFailed()+"\n"+
                "isInterstitialShowing = "+AdManager.isInterstitialShowing()+"\n"+
                "canShowInterstitial = "+AdManager.isLoadRequested(), true, extra);
    }

    public static void clearPrivacyPrefs() {
        PrivacyManager.clearDebugPrefs();
    }

    public static void beginPrivacyIfDebug(Object activity, Object androidApp) {
        PrivacyManager.beginHandlePrivacyIfDebug(activity, androidApp);
    }

    public static void loadInterstitial() {
        AdManager.loadInterstitial();
    }

    /**
     * Shows the full privacy debug text in a single-button message dialog built by Dialogs.
     */
    public static void showPrivacyDetails() {
        Dialogs.showButtonDialog(Dialogs.createMessageDialog("Privacy Details", PrivacyManager.getFullDebugInfo()));
    }

    public static void resetRecalculateLocation() {
        PrivacyManager.resetRecalculateLocationIndex();
    }

    public static void resetRegulationCache() {
        PrivacyManager.resetRegulationCache();
    }

    public static void resetRegulationData() {
        PrivacyManager.resetRegulationData();
    }

    public static void resetPrivacyPolicyVersion() {
        PrivacyManager.resetPrivacyPolicyVersion();
    }

    /**
     * Offers one option for each AdManager.AdSource value; tapping option i runs actions.get(i),
     * which applies that source.
     */
    public static void changeDebugAdProvider(final Object extra) {
        final ArrayList<String> options = new ArrayList<>();
        final ArrayList<KeyValueBase> actions = new ArrayList<>();

        // options and actions are filled in the same loop, so index i in both lists always refers
        // to the same source.
        for (final AdManager.AdSource source : AdManager.AdSource.values()) {
            options.add(source.getName());
            // Each action captures its own loop variable, so every entry applies the source it was
            // created for.
            actions.add(new KeyValueBase() {
                @Override
                public void onPromptAccepted() {
                    AdManager.applySource(source);
                }
            });
        }

        AppFacade.runInBackground(new Runnable() {
            @Override
            public void run() {
                AppFacade.showOptionsWithExtra("Change Debug Ad Provider", options, actions, extra);
            }
        });
    }

    /**
     * Accepts an object and does nothing with it.
     */
    public static void noOp(Object unused) {

    }

    /**
     * Same pattern as changeDebugAdProvider, but for PrivacyManager.DebugLocation; the chosen
     * location is set on PrivacyManager.instance.
     */
    public static void changeDebugLocation(final Object extra) {
        final ArrayList<String> options = new ArrayList<>();
        final ArrayList<KeyValueBase> actions = new ArrayList<>();

        for (final PrivacyManager.DebugLocation location : PrivacyManager.DebugLocation.values()) {
            options.add(location.getLabel());
            actions.add(new KeyValueBase() {
                @Override
                public void onPromptAccepted() {
                    PrivacyManager.instance.setDebugLocation(location);
                }
            });
        }

        AppFacade.runInBackground(new Runnable() {
            @Override
            public void run() {
                AppFacade.showOptionsWithExtra("Change Debug Location", options, actions, extra);
            }
        });
    }
}
