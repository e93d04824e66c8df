/*
 * Handles users whose region is unknown. It shows a privacy policy notice once, shows it again
 * only when the policy changes, and applies PrivacyManager's strict defaults on every call. The
 * prompted flag lives in Prefs and is reread each time showPrompt runs, and the notice callbacks
 * do nothing.
 */
package app.privacy;

import app.core.AppFacade;
import app.core.Prefs;

public class UnknownLocationManager extends RegulationManager implements PromptHandler {

    public static UnknownLocationManager instance = new UnknownLocationManager();

    /**
     * Refreshed from Prefs on each showPrompt; until then describe reports false.
     */
    public boolean privacyPrompted = false;

    @Override
    public boolean requiresPrompt() {
        return false;
    }

    @Override
    public void showPrompt(boolean policyUpdated) {
        privacyPrompted = Prefs.getBoolean("Unknown-PrivacyPrompted", false);

        // The flag is committed before the notice is requested, so the first notice appears once
        // even if it is never answered.
        if (!privacyPrompted) {
            privacyPrompted = true;

            Prefs.putBoolean("Unknown-PrivacyPrompted", true);
            Prefs.commit();

            PrivacyManager.instance.requestConsentCustom("Please review our Privacy Policy to learn more about how we and our partners collect and use your data.", "", this);
        }
        else {
            if (policyUpdated) {
                PrivacyManager.instance.requestConsentCustom("We've updated our Privacy Policy! Please review it to learn more about how we and our partners collect and use your data.", "", this);
            }
        }

        // Runs on every path, whether or not a notice appears.
        PrivacyManager.instance.applyStrictDefaults();
    }

    @Override
    public String describe() {
        return  "UnknownLocationManager:\n" +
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
        // Debug only: writing false shows the first notice on the next showPrompt. resetPrompt
        // removes the key instead, which reads back as the same false.
        if (AppFacade.isDebug()) {
            Prefs.putBoolean("Unknown-PrivacyPrompted", false);
            Prefs.commit();
        }
    }

    @Override
    public void clearPromptState() {
        if (AppFacade.isDebug()) {
            Prefs.putBoolean("Unknown-PrivacyPrompted", false);
            Prefs.commit();
        }
    }

    public static void resetPrompt() {
        if (AppFacade.isDebug()) {
            Prefs.remove("Unknown-PrivacyPrompted");
            Prefs.commit();
        }
    }

}
