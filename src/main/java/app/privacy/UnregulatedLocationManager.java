/*
 * Handles users in regions without privacy rules. Two remote flags govern its notices, and every
 * showPrompt call ends with personalized ads and full analytics. The prompted flag is reread from
 * Prefs on each call, and the notice callbacks do nothing.
 */
package app.privacy;

import app.core.AppFacade;
import app.core.Prefs;

public class UnregulatedLocationManager extends RegulationManager implements PromptHandler {

    public static UnregulatedLocationManager instance = new UnregulatedLocationManager();

    /**
     * Refreshed from Prefs on each showPrompt; describe reports the last value read.
     */
    public boolean privacyPrompted = false;

    @Override
    public boolean requiresPrompt() {
        return false;
    }

    @Override
    public void showPrompt(boolean policyUpdated) {
        // Example: a first run with isShowUnregulatedPrivacyPolicy false shows and saves nothing,
        // and a later run with it true then shows the first notice.
        privacyPrompted = Prefs.getBoolean("Unregulated-PrivacyPrompted", false);

        if (!privacyPrompted) {
            // The first notice appears only when isShowUnregulatedPrivacyPolicy is true. Otherwise nothing is
            // saved, so a later call may still show it.
            if (PrivacyManager.isShowUnregulatedPrivacyPolicy()) {
                privacyPrompted = true;

                Prefs.putBoolean("Unregulated-PrivacyPrompted", true);
                Prefs.commit();

                PrivacyManager.instance.requestConsentCustom("Please review our Privacy Policy to learn more about how we and our partners collect and use your data.", "", this);
            }
        }
        else {
            if (policyUpdated) {
                // The updated-policy notice also needs isShowUnregulatedPrivacyPolicyUpdates.
                if (PrivacyManager.isShowUnregulatedPrivacyPolicyUpdates()) {
                    PrivacyManager.instance.requestConsentCustom("We've updated our Privacy Policy! Please review it to learn more about how we and our partners collect and use your data.", "", this);
                }
            }
        }

        // Set on every path, including when no notice is shown.
        PrivacyManager.instance.setAdsType(PrivacyManager.AdsType.PERSONALIZED);
        PrivacyManager.instance.setAnalyticsType(PrivacyManager.AnalyticsType.FULL);
    }

    @Override
    public String describe() {
        return  "UnregulatedLocationManager:\n" +
                "privacyPrompted: " + privacyPrompted;
    }

    @Override
    public void showOptionsMenu() {

    }


    @Override
    public void onPromptAccepted() {
    }

    @Override
    public void onPromptDeclined() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void resetPromptState() {
        if (AppFacade.isDebug()) {
            // Debug builds only. false lets the first-time notice show again, subject to
            // isShowUnregulatedPrivacyPolicy.
            Prefs.putBoolean("Unregulated-PrivacyPrompted", false);
            Prefs.commit();
        }
    }

    @Override
    public void clearPromptState() {
        // Same write as resetPromptState.
        if (AppFacade.isDebug()) {
            Prefs.putBoolean("Unregulated-PrivacyPrompted", false);
            Prefs.commit();
        }
    }

    public static void resetPrompt() {
        // Debug only: a removed key also reads back as false, the default that showPrompt uses.
        if (AppFacade.isDebug()) {
            Prefs.remove("Unregulated-PrivacyPrompted");
            Prefs.commit();
        }
    }

}
