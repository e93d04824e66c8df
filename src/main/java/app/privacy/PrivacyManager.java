/*
 * Decides which privacy regulation applies to the user and hands the consent prompt to a matching
 * regulation manager. beginHandlePrivacy reloads saved flags from Prefs and wipes them when the
 * remote recalculate index has risen. It then either runs the location chain or goes straight to
 * handleRegulation. The chain in locateNext checks EEA, then CA, then a custom or state consent
 * manager. Each check finishes through a callback that calls locateNext with the step just done.
 * After the last step, finalizeLocation folds the flags into one LocationRegulation and
 * handleRegulation picks the manager. All state lives on the shared instance and is mirrored into
 * "Privacy-" Prefs keys. setConsentHandler must run before beginHandlePrivacy, because nearly
 * every path calls the handler.
 */
package app.privacy;

import app.ads.AdManager;
import app.analytics.CommonRemoteConfig;
import app.analytics.CommonRemoteConfig.RemoteConfigKey;
import app.core.AppFacade;
import app.core.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import consent.ConsentConfig;
import consent.CustomConsentManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class PrivacyManager
{
    /**
     * Shared instance that the static wrappers, DeferredStartTask and the network callbacks all
     * act on; it is not final, so any reassignment is seen by every later static call.
     */
    public static PrivacyManager instance = new PrivacyManager();

    public static final PrivacyFlagSource analyticsPolicy = new PrivacyFlagSource();

    /**
     * Debug presets that applyDebugLocation copies into the discovery flags; the label is what
     * gets saved under Privacy-DebugLocation, and NATURAL means no preset is applied.
     */
    public enum DebugLocation {
        EEA("EEA"),
        CA_LIBERAL("CA-Liberal"),
        CA_STRICT("CA-Strict"),
        CUSTOM("Custom"),
        CUSTOM_STATE("CustomState"),
        COMPLETE_UNKNOWN("CompleteUnknown"),
        NOT_EEA_BUT_UNKNOWN("NotEEAButUnknown"),
        NOT_CA_BUT_UNKNOWN("NotCAButUnknown"),
        NOT_CUSTOM_BUT_UNKNOWN("NotCustomButUnknown"),
        NOT_EEA_NOT_CA_BUT_UNKNOWN("NotEEANotCAButUnknown"),
        NOT_EEA_NOT_CUSTOM_BUT_UNKNOWN("NotEEANotCustomButUnknown"),
        NOT_CA_NOT_CUSTOM_BUT_UNKNOWN("NotCANotCustomButUnknown"),
        UNREGULATED("Unregulated"),
        NATURAL("Natural");

        public String label;

        DebugLocation(String label) {
            this.label = label;
        }

        /**
         * Linear scan with case-sensitive equals, so "eea" finds nothing; any label not listed
         * gives null rather than a default.
         */
        public static DebugLocation fromLabel(String label) {
            for (DebugLocation e : values()) {
                if (e.getLabel().equals(label)){
                    return e;
                }
            }
            return null;
        }

        public String getLabel() {
            return this.label;
        }
    }

    /**
     * Result of the CA check as handled in onCaLocationUpdated; UNKNOWN leaves CA undiscovered, so
     * the finished chain reports the location as UNKNOWN.
     */
    public enum CaStatus {
        IS_CA(1),
        NOT_CA(0),
        UNKNOWN(-1);

        public int value;

        CaStatus(int value) {
            this.value = value;
        }
    }

    /**
     * Stored under Privacy-AnalyticsType by label; RESTRICTED permits analytics only for a CA user
     * while ccpaRestrictAnalytics is off.
     */
    public enum AnalyticsType {
        FULL("full"),
        RESTRICTED("restricted"),
        CRASH_ONLY("crash_only"),
        DISABLED("disabled");

        public String label;

        AnalyticsType(String label) {
            this.label = label;
        }

        /**
         * Returns null when no constant has the given label.
         */
        public static AnalyticsType fromLabel(String label) {
            for (AnalyticsType e : values()) {
                if (e.getLabel().equals(label)){
                    return e;
                }
            }
            return null;
        }

        public String getLabel() {
            return this.label;
        }
    }

    /**
     * Stored under Privacy-AdsType by label; isPersonalizedAds is true only for PERSONALIZED.
     */
    public enum AdsType {
        PERSONALIZED("personalized"),
        NON_PERSONALIZED("non_personalized");

        public String label;

        AdsType(String label) {
            this.label = label;
        }

        public static AdsType fromLabel(String label) {
            for (AdsType e : values()) {
                if (e.getLabel().equals(label)){
                    return e;
                }
            }
            return null;
        }

        public String getLabel() {
            return this.label;
        }
    }

    /**
     * Final outcome of finalizeLocation, saved under Privacy-Location; UNKNOWN and UNREGULATED use
     * lower-case labels, so a lookup must match each label exactly.
     */
    public enum LocationRegulation {
        EEA("EEA"),
        CA("CA"),
        CUSTOM("Custom"),
        UNKNOWN("unknown"),
        UNREGULATED("unregulated"); // neither EEA or CA

        public String label;

        LocationRegulation(String label) {
            this.label = label;
        }

        public static LocationRegulation fromLabel(String label) {
            for (LocationRegulation e : values()) {
                if (e.getLabel().equals(label)){
                    return e;
                }
            }
            return null;
        }

        public String getLabel() {
            return this.label;
        }
    }

    /**
     * The step that just finished, passed to locateNext to choose the next step.
     */
    public enum ManagerType {
        /**
         * The chain runs EEA, then CA, then CUSTOM; passing CUSTOM ends it with finalizeLocation
         * and handleRegulation.
         */
        EEA("EEA"),
        CA("CA"),
        CUSTOM("Custom");

        public String label;

        ManagerType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }
    }

    // State
    public boolean eeaDiscovered = false;
    /**
     * Meaningful only while eeaDiscovered is true; isEea() requires both flags, so a stale true
     * here reads as false once discovery is cleared.
     */
    public boolean isEea = false;

    /**
     * Same pairing for CA: the discovered flag says the check finished, the is-flag holds its
     * answer.
     */
    public boolean caDiscovered = false;
    public boolean isCa = false;

    /**
     * Same pairing for the custom or state consent manager step.
     */
    public boolean customDiscovered = false;
    public boolean isCustom = false;

    /**
     * True only after finalizeLocation has seen all three discovered flags set; beginHandlePrivacy
     * skips the chain when this is true, unless forced.
     */
    public boolean locationKnown = false;
    public LocationRegulation location = LocationRegulation.UNKNOWN;

    /**
     * Region code from the locate server, set in onStateDetermined; loadCustomConsentManager uses
     * it as the key into the state consent manager map.
     */
    public String state = "unknown";

    /**
     * The value -1 means no version has been saved yet; loadPreferences then stores the current
     * remote version.
     */
    public long privacyPolicyVersion = -1L;

    /**
     * Compared with the remote recalculateLocationIndex in beginHandlePrivacy; a lower local
     * value wipes the stored location.
     */
    public long recalculateLocationIndex = 1L;

    public AdsType adsType = AdsType.NON_PERSONALIZED;
    public AnalyticsType analyticsType = AnalyticsType.DISABLED;

    public Boolean pendingStatus = null;
    /**
     * Null until handleRegulation assigns it, so getFullDebugInfo, setContextAndOpenOptions and
     * the debug reset helpers need handleRegulation to have run first.
     */
    public RegulationManager regulationManager;

    /**
     * Makes the showPrivacyOptions branch of handleRegulation run at most once per instance; later
     * calls go to the regulation prompt instead.
     */
    public boolean regulationHandled = false;
    public boolean adsStarted = false; // Set to true when setAdsType is called
    public boolean analyticsStarted = false; // Set to true when setAnalyticsType is called

    /**
     * Must be set with setConsentHandler before beginHandlePrivacy; the location checks, dialogs
     * and consent storage all go through it.
     */
    public PrivacyBridge consentHandler;

    /**
     * Overwritten by beginHandlePrivacy and by the setContext helpers; the location checks and
     * dialogs read whichever value was stored last.
     */
    public Object context;
    public Object parentView;

    // Developer settings
    public static boolean FORCE_LOCATE_USER = true;
    /**
     * Debug only: makes locateNext rerun each check even when it is already discovered.
     */
    public static boolean LOCATION_OVERRIDE = false;
    /**
     * Starts as EEA, but in debug builds loadPreferences replaces it with the saved label, or
     * NATURAL when none is saved, unless DEBUG_LOCATION_OVERRIDDEN is set.
     */
    public static DebugLocation DEBUG_LOCATION = DebugLocation.EEA;
    public static boolean DEBUG_LOCATION_OVERRIDDEN = false; // when set, the saved debug location is not loaded

    /**
     * Always true; handleRegulation still checks it before choosing the privacy options path.
     */
    public static boolean isAvailable() {
        return true;
    }

    public static boolean isShowUnregulatedPrivacyPolicy() {
        return CommonRemoteConfig.getBoolean(RemoteConfigKey.showUnregulatedPrivacyPolicy);
    }

    /**
     * Stores the context before showing the dialog, so later prompts use the same context; needs
     * consentHandler to be set.
     */
    public static void setContextAndShowResetAnalyticsDialog(Object context, Object parentView) {
        instance.context = context;
        instance.parentView = parentView;
        instance.consentHandler.showResetAnalyticsDialog(context);
    }

    /**
     * Requires both flags, so a saved isEea of true counts only after the EEA check has completed.
     */
    public static boolean isEea() {
        return instance.eeaDiscovered && instance.isEea;
    }

    public static boolean isSdkInitialized() {
        return AdManager.isEnabled();
    }

    public static boolean isCa() {
        return instance.caDiscovered && instance.isCa;
    }

    /**
     * False before handleRegulation has picked a manager; after that it is whatever the chosen
     * manager's requiresPrompt reports.
     */
    public static boolean isRegulationReady() {
        return instance.regulationManager != null && instance.regulationManager.requiresPrompt();
    }

    public static boolean isAdsStarted() {
        return instance.adsStarted;
    }

    public static boolean isAnalyticsStarted() {
        return instance.analyticsStarted;
    }

    /**
     * FULL allows analytics in any region. RESTRICTED allows it only when the user is in CA and
     * ccpaRestrictAnalytics is false. For example, RESTRICTED with isCa() false gives false, and
     * CRASH_ONLY or DISABLED always give false.
     */
    public static boolean isAnalyticsAllowed() {
        return (instance.analyticsType == AnalyticsType.FULL)
            || (isCa()
                    && instance.analyticsType == AnalyticsType.RESTRICTED
                    && !isCcpaRestrictAnalytics());
    }

    /**
     * Same rule as isAnalyticsAllowed, widened to also accept CRASH_ONLY; DISABLED always gives
     * false.
     */
    public static boolean isCrashReportingAllowed() {
        return (instance.analyticsType == AnalyticsType.FULL)
                || (instance.analyticsType == AnalyticsType.CRASH_ONLY)
                || (isCa()
                && !isCcpaRestrictAnalytics()
                && instance.analyticsType == AnalyticsType.RESTRICTED);
    }

    public static boolean isPersonalizedAds() {
        return instance.adsType == AdsType.PERSONALIZED;
    }

    /**
     * Debug builds only; requires regulationManager to have been set by handleRegulation.
     */
    public static void resetRegulationCache() {
        if (AppFacade.isDebug()) {
            instance.regulationManager.resetPromptState();
        }
    }

    /**
     * Debug builds only. Drops the debug-only keys first and then runs the full clearAllPrefs, so
     * Privacy-RecalculateLocationIndex is also gone and the next load gets its default of 1.
     */
    public static void clearDebugPrefs() {
        if (AppFacade.isDebug()) {
            Prefs.remove("Privacy-DebugLocation");
            Prefs.remove("Privacy-PrivacyPolicyVersion");
            Prefs.remove("Privacy-RecalculateLocationIndex");
            clearAllPrefs();
        }
    }

    /**
     * Writes 0 rather than removing the key. Any positive remote index is then higher, so the next
     * beginHandlePrivacy wipes the location and locates again.
     */
    public static void resetRecalculateLocationIndex() {
        // Release builds leave the stored index untouched.
        if (AppFacade.isDebug())
            {
                Prefs.putLong("Privacy-RecalculateLocationIndex", 0);
                Prefs.commit();
            }
    }

    /**
     * Writes 0 rather than removing the key, so loadPreferences does not treat it as missing (-1).
     * Any positive remote version then exceeds it and makes handleRegulation pass recheck as true;
     * for example, saved 0 and remote 4 gives true.
     */
    public static void resetPrivacyPolicyVersion() {
        if (AppFacade.isDebug())
            {
                Prefs.putLong("Privacy-PrivacyPolicyVersion", 0);
                Prefs.commit();
            }
    }

    /**
     * Must be called before beginHandlePrivacy and before any static helper that uses
     * consentHandler.
     */
    public static void setConsentHandler(PrivacyBridge handler) {
        instance.consentHandler = handler;
    }

    public static void updateAdConsent(boolean consentGiven) {
        AdManager.updateConsent(consentGiven);
    }

    public static PrivacyFlagSource getAnalyticsPolicy() {
        return analyticsPolicy;
    }

    public static void updateAdConsentData(Object consent) {
        AdManager.updateConsentData(consent);
    }

    public static String getAdsAppKey() {
        return AdManager.getAppKey();
    }

    public static Object getConsentData() {
        return instance.consentHandler.getSavedConsent();
    }

    /**
     * These getters read CommonRemoteConfig on every call and keep nothing on this class, so their
     * answers follow the currently active config.
     */
    public static boolean isCcpaRestrictAnalytics() {
        return CommonRemoteConfig.getBoolean(RemoteConfigKey.ccpaRestrictAnalytics);
    }

    public static boolean isGdprGetAdConsentOnGoogleError() {
        return CommonRemoteConfig.getBoolean(RemoteConfigKey.gdprGetAdConsentOnGoogleError);
    }

    public static long getCcpaPromptIndex() {
        return CommonRemoteConfig.getLong(RemoteConfigKey.ccpaPromptIndex);
    }

    public static long getGdprAnalyticsConsentIndex() {
        return CommonRemoteConfig.getLong(RemoteConfigKey.gdprAnalyticsConsentIndex);
    }

    public static long getGdprAdConsentIndex() {
        return CommonRemoteConfig.getLong(RemoteConfigKey.gdprAdConsentIndex);
    }

    public static boolean isShowUnregulatedPrivacyPolicyUpdates() {
        return CommonRemoteConfig.getBoolean(RemoteConfigKey.showUnregulatedPrivacyPolicyUpdates);
    }

    public static long getPrivacyPolicyVersion() {
        return CommonRemoteConfig.getLong(RemoteConfigKey.privacyPolicyVersion);
    }

    /**
     * In debug builds the CA_LIBERAL preset forces false and CA_STRICT forces true; any other
     * preset, and every release build, uses the remote ccpaSellMode flag.
     */
    public static boolean isCcpaSellMode() {
        if(AppFacade.isDebug())
            {
                if (instance.isCaLiberal()) {
                    return false;
                }
                if (instance.isCaStrict()) {
                    return true;
                }
                return CommonRemoteConfig.getBoolean(RemoteConfigKey.ccpaSellMode);
            }
        else
            {
                return CommonRemoteConfig.getBoolean(RemoteConfigKey.ccpaSellMode);
            }
    }

    /**
     * True whenever the handler reports that tracking is not allowed.
     */
    public static boolean isTrackingDenied() {
        // Simply inverts the handler's answer; needs consentHandler to be set.
        return !instance.consentHandler.isTrackingAllowed();
    }

    public static void onConsentReset() {
        instance.consentHandler.reset();
    }

    /**
     * Debug-only rerun of the whole flow: it reloads prefs, may relocate, and prompts again
     * through handleRegulation.
     */
    public static void beginHandlePrivacyIfDebug(Object context, Object parentView) {
        if (AppFacade.isDebug()) {
            instance.beginHandlePrivacy(context, parentView);
        }
    }

    /**
     * Needs regulationManager, so call it only after handleRegulation has run.
     */
    public static String getFullDebugInfo() {
        return getPrivacyDebugInfo() + "\n\n" + instance.regulationManager.describe();
    }

    public static String getPrivacyDebugInfo() {
        return "locationKnown: "            + instance.locationKnown       + "\n" +
                "location: "                + instance.location.getLabel() + "\n" +

                "EEADiscovered: "           + instance.eeaDiscovered       + "\n" +
                "isEEA: "                   + instance.isEea               + "\n" +

                "CADiscovered: "            + instance.caDiscovered        + "\n" +
                "isCA: "                    + instance.isCa                + "\n" +

                "customDiscovered: "        + instance.customDiscovered       + "\n" +
                "isCustom: "                + instance.isCustom               + "\n" +

                "recalculateLocationIndex: " + instance.recalculateLocationIndex + "\n" +
                "state: "                   + instance.state                     + "\n" +

                "adsType: "       + instance.adsType.getLabel()       + "\n" +
                "analyticsType: " + instance.analyticsType.getLabel() + "\n" +

                "FORCE_LOCATE_USER: " + FORCE_LOCATE_USER             + "\n" +
                "DEBUG_LOCATION: "    + DEBUG_LOCATION.getLabel();
    }

    /**
     * Entry point that works before remote config is ready: DeferredStart polls for activation and
     * then runs beginHandlePrivacy on a background task.
     */
    public static void startWhenReady(Object context, Object parentView) {
        new DeferredStart(context, parentView).start();
    }

    public static void openPrivacyPolicy()
    {
        AppFacade.openUri("https://app.example/privacy");
    }

    public static void saveConsent(Object consent) {
        instance.consentHandler.saveConsent(consent);
    }

    /**
     * Saves the context first so that later prompts reuse it; needs regulationManager from
     * handleRegulation.
     */
    public static void setContextAndOpenOptions(Object context, Object parentView) {
        instance.context = context;
        instance.parentView = parentView;
        instance.regulationManager.openOptions(instance.context, instance.parentView);
    }

    /**
     * Debug builds only; clears the prompt state held by the current regulation manager.
     */
    public static void resetRegulationData() {
        if (AppFacade.isDebug()) {
            instance.regulationManager.clearPromptState();
        }
    }

    /**
     * Order matters. Keys are removed and consent is cleared, then the removals are committed
     * before loadPreferences reads them back. The in-memory fields then return to their defaults:
     * location unknown, non-personalized ads, disabled analytics. Privacy-RecalculateLocationIndex
     * is not removed here, so a reset done by beginHandlePrivacy happens once per remote bump.
     */
    public static void clearAllPrefs() {
        Prefs.remove("Privacy-IsEEA");
        Prefs.remove("Privacy-EEADiscovered");
        Prefs.remove("Privacy-IsCA");
        Prefs.remove("Privacy-CADiscovered");
        Prefs.remove("Privacy-IsCustom");
        Prefs.remove("Privacy-CustomDiscovered");
        Prefs.remove("Privacy-LocationKnown");
        Prefs.remove("Privacy-Location");
        Prefs.remove("Privacy-AdsType");
        Prefs.remove("Privacy-AnalyticsType");
        Prefs.remove("Privacy-State");

        instance.consentHandler.clearConsent();
        Prefs.commit();

        // Reading the now-missing keys puts the in-memory fields back to their defaults, and -1
        // for the policy version is replaced with the current remote version if that key is also
        // absent.
        instance.loadPreferences();

        // Removed only after loadPreferences has read it, so this run keeps its loaded version
        // while the next load sees the key missing and stores the current remote one.
        if (AppFacade.isDebug()) {
            Prefs.remove("Privacy-PrivacyPolicyVersion");
            Prefs.commit();
        }

        // Each regulation manager drops its own saved prompt state, so whichever one
        // handleRegulation picks next starts fresh.
        GdprManager.resetConsent();
        CcpaManager.resetPreferences();
        CustomConsentManager.reloadConsent();
        UnknownLocationManager.resetPrompt();
        UnregulatedLocationManager.resetPrompt();
    }

    /**
     * Hands GdprManager and CcpaManager their callbacks.
     */
    public void initManagers() {
        AppFacade.logVerbose("initManagers()");
        consentHandler.setGdprCallback();
        consentHandler.setCcpaCallback();
    }

    public final void loadPreferences() {
        // Each default matches the field initializer, so a missing key gives an unlocated,
        // undiscovered state.
        this.locationKnown = Prefs.getBoolean("Privacy-LocationKnown", false);
        this.location = LocationRegulation.fromLabel(
                Prefs.getString("Privacy-Location", LocationRegulation.UNKNOWN.getLabel())
        );

        this.eeaDiscovered = Prefs.getBoolean("Privacy-EEADiscovered", false);
        this.isEea = Prefs.getBoolean("Privacy-IsEEA", false);

        this.caDiscovered = Prefs.getBoolean("Privacy-CADiscovered", false);
        this.isCa = Prefs.getBoolean("Privacy-IsCA", false);

        this.customDiscovered = Prefs.getBoolean("Privacy-CustomDiscovered", false);
        this.isCustom = Prefs.getBoolean("Privacy-IsCustom", false);

        this.adsType = AdsType.fromLabel(
                Prefs.getString("Privacy-AdsType", AdsType.NON_PERSONALIZED.getLabel())
        );

        this.analyticsType = AnalyticsType.fromLabel(
                Prefs.getString("Privacy-AnalyticsType", AnalyticsType.DISABLED.getLabel())
        );

        // The -1 default marks a version that has never been stored and is replaced just below.
        this.privacyPolicyVersion = Prefs.getLong("Privacy-PrivacyPolicyVersion", -1);
        // The default of 1 matches the field initializer, so on a fresh install the remote index
        // must be above 1 to trigger a reset; for example, remote 2 against default 1 resets once,
        // after which 2 is stored.
        this.recalculateLocationIndex = Prefs.getLong("Privacy-RecalculateLocationIndex", 1);
        this.state = Prefs.getString("Privacy-State", "unknown");

        // No stored version yet: store the current remote one
        if (this.privacyPolicyVersion == -1) {
            updatePrivacyPolicyVersion();
        }

        // setDebugLocation writes only the pref, so a newly chosen preset takes effect here on the
        // next load, and only when DEBUG_LOCATION_OVERRIDDEN is false.
        if (AppFacade.isDebug() && !DEBUG_LOCATION_OVERRIDDEN)
            {
                DEBUG_LOCATION = DebugLocation.fromLabel(
                        Prefs.getString("Privacy-DebugLocation", DebugLocation.NATURAL.getLabel())
                );
            }

        AppFacade.logVerbose(
                "\n\nLoaded PrivacyManager preferences:\n" +

                        "locationKnown: "   + locationKnown       + "\n" +
                        "location: "       + location.getLabel() + "\n" +

                        "EEADiscovered: "   + eeaDiscovered       + "\n" +
                        "isEEA: "           + isEea               + "\n" +

                        "CADiscovered: "    + caDiscovered        + "\n" +
                        "isCA: "            + isCa                + "\n" +

                        "customDiscovered: "    + customDiscovered       + "\n" +
                        "isCustom: "            + isCustom               + "\n" +

                        "recalculateLocationIndex: " + recalculateLocationIndex + "\n" +
                        "state: " + state + "\n" +

                        "adsType: "       + adsType.getLabel()       + "\n" +
                        "analyticsType: " + analyticsType.getLabel() + "\n" +

                        "FORCE_LOCATE_USER: " + FORCE_LOCATE_USER             + "\n" +
                        "DEBUG_LOCATION: "    + DEBUG_LOCATION.getLabel()         + "\n");

                if (AppFacade.isDebug() && DEBUG_LOCATION_OVERRIDDEN) {
                    AppFacade.logVerbose("Overriding saved debug location!");
                }
    }

    /**
     * Starts the chain at its first step; a null manager type means nothing has been checked yet.
     */
    public final void locateUser() {
        AppFacade.logVerbose("Trying to locate user...");
        locateNext(null);
    }

    /**
     * Each step either starts an asynchronous check, whose callback calls back with that step's
     * type, or skips a step that is already discovered by recursing directly. If all three flags
     * are saved, the path null, EEA, CA, CUSTOM runs in one call stack and ends in
     * finalizeLocation and handleRegulation.
     */
    public final void locateNext(ManagerType currentManagerType) {
        if (currentManagerType == null)
        {
            AppFacade.logVerbose("locateNext() called with manager = null");

            // If EEA has been discovered already, skip to the next step
            if (!this.eeaDiscovered || this.isLocationOverride()) {
                this.determineIfEea();
            } else {
                this.locateNext(ManagerType.EEA);
            }
        } else {
            AppFacade.logVerbose("locateNext() called with manager = " + currentManagerType.getLabel());

            switch (currentManagerType) {
                case EEA:  // → CA
                    if (!this.caDiscovered || this.isLocationOverride()) {
                        this.determineIfCa();
                    } else {
                        this.locateNext(ManagerType.CA);
                    }
                    break;

                case CA: // → Custom
                    if (!this.customDiscovered || this.isLocationOverride())
                    {
                        this.determineCustomLocation();
                    }
                    else
                    {
                        this.locateNext(ManagerType.CUSTOM);
                    }
                    break;

                // Reached only after the custom step, so the location is settled here and the
                // regulation prompt follows in the same call.
                case CUSTOM:
                    this.finalizeLocation();
                    this.handleRegulation();
                    break;
            }
        }
    }

    /**
     * Does not continue the chain itself; it resumes when the handler's result reaches
     * onEeaLocationUpdated or onEeaLocationFailed, which call locateNext(EEA).
     */
    public final void determineIfEea() {
        AppFacade.logVerbose("determineIfEEA()");

        this.consentHandler.determineIfEea(this.context);
    }

    /**
     * A positive EEA answer also marks CA and custom as discovered and false, so the later steps
     * are skipped. For example, true here leads to locateNext(EEA), then CA, then CUSTOM, and
     * finalizeLocation picks EEA without any more checks.
     */
    public void onEeaLocationUpdated(boolean isEea) {
        AppFacade.logVerbose("EEA location info updated with isEEA: " + isEea);

        if (isEea) {
            this.eeaDiscovered = true;
            this.isEea = true;

            Prefs.putBoolean("Privacy-EEADiscovered", true);
            Prefs.putBoolean("Privacy-IsEEA", this.isEea);

            this.caDiscovered = true;
            this.isCa = false;

            Prefs.putBoolean("Privacy-CADiscovered", true);
            Prefs.putBoolean("Privacy-IsCA", this.isCa);

            this.customDiscovered = true;
            this.isCustom = false;

            Prefs.putBoolean("Privacy-CustomDiscovered", true);
            Prefs.putBoolean("Privacy-IsCustom", this.isCustom);

            Prefs.commit();
        }
        else
            {
                // Not EEA
                this.eeaDiscovered = true;
                // Only the EEA flags change here; the CA and custom steps still run unless they
                // were already discovered.
                this.isEea = false;

                Prefs.putBoolean("Privacy-EEADiscovered", true);
                Prefs.putBoolean("Privacy-IsEEA", false);
                Prefs.commit();
            }

        this.locateNext(ManagerType.EEA);
    }

    /**
     * Failure leaves eeaDiscovered false but the chain still moves on to CA, so finalizeLocation
     * will report UNKNOWN unless a debug preset fills the flags; the saved isEea is left as it
     * was.
     */
    public void onEeaLocationFailed(String msg) {
        AppFacade.logVerbose("Failed to update EEA location info with error: " + msg);

        eeaDiscovered = false;

        Prefs.putBoolean("Privacy-EEADiscovered", false);
        Prefs.commit();

        this.locateNext(ManagerType.EEA);
    }

    public final void determineIfCa() {
        AppFacade.logVerbose("determineIfCA()");

        this.consentHandler.determineIfCa(this.context);
    }

    /**
     * In debug builds the CA_LIBERAL and CA_STRICT presets replace whatever status the handler
     * reported.
     */
    public void onCaLocationUpdated(CaStatus caStatus) {
        AppFacade.logVerbose("CA location info updated with status: " + caStatus);

        if (this.isForcedCa()) {
            AppFacade.logVerbose("Forcing CAStatus to IS_CA...");
            caStatus = CaStatus.IS_CA;
        }

        // IS_CA also marks EEA and custom as discovered and false, so the custom step is skipped
        // and the location ends as CA.
        switch (caStatus) {
            case IS_CA:
                this.caDiscovered = true;
                this.isCa = true;

                Prefs.putBoolean("Privacy-CADiscovered", true);
                Prefs.putBoolean("Privacy-IsCA", this.isCa);

                // Set non-CA flags as well
                this.eeaDiscovered = true;
                this.isEea = false;

                Prefs.putBoolean("Privacy-EEADiscovered", true);
                Prefs.putBoolean("Privacy-IsEEA", this.isEea);

                this.customDiscovered = true;
                this.isCustom = false;

                Prefs.putBoolean("Privacy-CustomDiscovered", true);
                Prefs.putBoolean("Privacy-IsCustom", this.isCustom);

                Prefs.commit();
                break;
            case NOT_CA:
                this.caDiscovered = true;
                this.isCa = false;

                Prefs.putBoolean("Privacy-CADiscovered", true);
                Prefs.putBoolean("Privacy-IsCA", this.isCa);

                Prefs.commit();
                break;
            // isCa keeps its old value, but with caDiscovered false isCa() reads false and
            // finalizeLocation reports UNKNOWN.
            case UNKNOWN:
                this.caDiscovered = false;

                Prefs.putBoolean("Privacy-CADiscovered", false);
                Prefs.commit();
                break;
            default:
                break;
        }

        this.locateNext(ManagerType.CA);
    }

    /**
     * The message may be null; a failure is treated exactly like an UNKNOWN status, so the chain
     * still goes on to the custom step.
     */
    public void onCaLocationFailed(String msg) {
        if (msg != null) {
            AppFacade.logVerbose("Failed to update CA location info with error: " + msg);
        } else {
            AppFacade.logVerbose("Failed to update CA location info!");
        }

        this.onCaLocationUpdated(CaStatus.UNKNOWN);
    }

    /**
     * Has three routes. If useCustomConsentManager is set, one consent config is loaded right
     * away. Otherwise, if state consent managers are configured, the user's state is fetched on a
     * separate thread and the chain resumes in onStateDetermined or onCustomLocationFailed. With
     * neither, the user is marked as not custom and the chain goes straight on.
     */
    public final void determineCustomLocation() {
        if (CommonRemoteConfig.getBoolean(RemoteConfigKey.useCustomConsentManager)) {

            try {
                // A failed load is turned into an exception so that failure goes through the same
                // catch as any other error and leaves customDiscovered false.
                if (!loadCustomConsentManager()) {
                    // Fail custom consent manager request
                    throw new IOException("Unable to load the custom consent manager");
                }

                this.customDiscovered = true;
                this.isCustom = true;

                this.eeaDiscovered = true;
                this.isEea = false;

                this.caDiscovered = true;
                this.isCa = false;

                Prefs.putBoolean("Privacy-CustomDiscovered", true);
                Prefs.putBoolean("Privacy-IsCustom", this.isCustom);

                Prefs.putBoolean("Privacy-EEADiscovered", this.eeaDiscovered);
                Prefs.putBoolean("Privacy-IsEEA", this.isEea);

                Prefs.putBoolean("Privacy-CADiscovered", this.caDiscovered);
                Prefs.putBoolean("Privacy-IsCA", this.isCa);

                Prefs.commit();

            } catch (Exception e) {
                e.printStackTrace();
                AppFacade.logVerbose("Failed to update Custom location info with error: " + e.getMessage());

                this.customDiscovered = false;

                Prefs.putBoolean("Privacy-CustomDiscovered", false);
                Prefs.commit();
            }

            // Runs after both success and failure, so the chain always reaches finalizeLocation on
            // this route.
            this.locateNext(ManagerType.CUSTOM);
        } else {
            if (CommonRemoteConfig.getLong(RemoteConfigKey.numStateConsentManagers) > 0) {
                // Ask the locate server for the user's state
                new Thread() {
                    @Override
                    public void run() {
                        long c = Math.round(Math.PI);
                        try {
                            // The host is a placeholder; the setting points it at a local server.
                            URL url = new URL(System.getProperty("privacy.locate.url", "https://reporting.app.example/locate"));

                            HttpURLConnection con = (HttpURLConnection) url.openConnection();
                            con.setRequestMethod("GET");
                            con.setRequestProperty("apikey", "YOUR_API_KEY".replace(Long.toString(c + 3), ""));

                            // Blocks until the server answers or the connection fails; a failure
                            // throws into the catch below.
                            int status = con.getResponseCode();

                            // Any status other than 200 becomes an IOException and goes down the
                            // applyStateError path.
                            if (status == HttpURLConnection.HTTP_OK)
                            {
                                // try-with-resources closes the reader even when reading or
                                // parsing throws.
                                try (InputStreamReader streamReader = new InputStreamReader(con.getInputStream())) {

                                    StringWriter writer = new StringWriter(Math.max(0, 100));
                                    // Reads the body in chunks of 4096 chars until read returns
                                    // -1, so a body of any length is collected whole.
                                    char[] buf = new char[0x1000];
                                    int count;
                                    while ((count = streamReader.read(buf)) != -1) {
                                        writer.write(buf, 0, count);
                                    }

                                    String jsonResponse = writer.toString();
                                    AppFacade.logVerbose("Got location server response: " + jsonResponse);

                                    // The body must be a JSON object with a string "state" field.
                                    // A non-string value fails the cast, and an empty body makes
                                    // Gson return null so containsKey throws; both reach the catch
                                    // below and end as a state failure.
                                    Map locateDict = new Gson().fromJson(jsonResponse, Map.class);

                                    if (locateDict.containsKey("state")) {
                                        final String state = (String) locateDict.get("state");
                                        AppFacade.runInBackground(new Runnable() {
                                            @Override
                                            public void run() {
                                                PrivacyManager.applyStateResult(PrivacyManager.this, state);
                                            }
                                        });
                                    } else {
                                        // Fail state request
                                        throw new IOException("Malformed response " + jsonResponse);
                                    }
                                }
                            } else {
                                // Fail state request
                                throw new IOException("Error reading from URL. Response code " + status);
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                            AppFacade.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    PrivacyManager.applyStateError(PrivacyManager.this, e.getMessage());
                                }
                            });
                        }
                    }
                }.start();
            } else {
                // No custom consent managers configured
                this.customDiscovered = true;
                // With no state managers configured, the custom step is settled as not custom
                // without any network call.
                this.isCustom = false;

                Prefs.putBoolean("Privacy-CustomDiscovered", true);
                Prefs.putBoolean("Privacy-IsCustom", this.isCustom);

                Prefs.commit();

                this.locateNext(ManagerType.CUSTOM);
            }
        }
    }

    /**
     * Saves the state before trying to match it, so loadCustomConsentManager and later starts both
     * see the new value.
     */
    public final void onStateDetermined(String state) {
        AppFacade.log("Determined state to be " + state);

        this.state = state;

        Prefs.putString("Privacy-State", this.state);
        Prefs.commit();

        try {
            AppFacade.log("Loading state consent managers to see if there's a match...");

            // loadCustomConsentManager catches its own exceptions and returns false, so a state
            // with no entry and a map that cannot be parsed both take the not-custom branch below.
            boolean success = loadCustomConsentManager();

            if (success) {
                this.customDiscovered = true;
                this.isCustom = true;

                this.eeaDiscovered = true;
                this.isEea = false;

                this.caDiscovered = true;
                this.isCa = false;

                Prefs.putBoolean("Privacy-CustomDiscovered", true);
                Prefs.putBoolean("Privacy-IsCustom", this.isCustom);

                Prefs.putBoolean("Privacy-EEADiscovered", this.eeaDiscovered);
                Prefs.putBoolean("Privacy-IsEEA", this.isEea);

                Prefs.putBoolean("Privacy-CADiscovered", this.caDiscovered);
                Prefs.putBoolean("Privacy-IsCA", this.isCa);

                Prefs.commit();

            } else {
                AppFacade.log("We don't have privacy regulations for this state. Guess we're in the clear!");
                this.customDiscovered = true;
                this.isCustom = false;

                Prefs.putBoolean("Privacy-CustomDiscovered", true);
                Prefs.putBoolean("Privacy-IsCustom", this.isCustom);

                Prefs.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppFacade.log("Unable to parse state managers JSON with error: " + e.getMessage());
            // onCustomLocationFailed resumes the chain itself; returning here avoids a second
            // locateNext call.
            this.onCustomLocationFailed(e.getMessage());
            return;
        }

        this.locateNext(ManagerType.CUSTOM);
    }

    /**
     * Leaves customDiscovered false but still resumes the chain, so finalizeLocation reports
     * UNKNOWN unless a debug preset fills the flags.
     */
    public final void onCustomLocationFailed(String msg) {
        AppFacade.logVerbose("Failed to update State location info with error: " + msg);

        customDiscovered = false;

        Prefs.putBoolean("Privacy-CustomDiscovered", false);
        Prefs.commit();

        this.locateNext(ManagerType.CUSTOM);
    }

    /**
     * Debug builds only, and skipped for NATURAL. Each preset overwrites all six discovery flags
     * and saves them, so the preset's flags stay in Prefs even after switching back to NATURAL,
     * until the user is located again or prefs are cleared.
     */
    public final void applyDebugLocation() {
        if (AppFacade.isDebug() && DEBUG_LOCATION != DebugLocation.NATURAL) {
            AppFacade.logVerbose("Applying debug location: " + DEBUG_LOCATION);

            switch (DEBUG_LOCATION) {
                case EEA:
                    this.eeaDiscovered = true;
                    this.isEea = true;

                    this.caDiscovered = true;
                    this.isCa = false;

                    this.customDiscovered = true;
                    this.isCustom = false;
                    break;
                // Both CA presets set the same flags; they differ only in isCcpaSellMode.
                case CA_LIBERAL:
                case CA_STRICT:
                    this.eeaDiscovered = true;
                    this.isEea = false;

                    this.caDiscovered = true;
                    this.isCa = true;

                    this.customDiscovered = true;
                    this.isCustom = false;
                    break;
                case CUSTOM:
                case CUSTOM_STATE:
                    this.eeaDiscovered = true;
                    this.isEea = false;

                    this.caDiscovered = true;
                    this.isCa = false;

                    this.customDiscovered = true;
                    this.isCustom = true;
                    break;
                // This preset and the NOT_..._BUT_UNKNOWN ones leave at least one step
                // undiscovered, so finalizeLocation gives UNKNOWN and handleRegulation picks
                // UnknownLocationManager.
                case COMPLETE_UNKNOWN:
                    this.eeaDiscovered = false;
                    this.isEea = false;

                    this.caDiscovered = false;
                    this.isCa = false;

                    this.customDiscovered = false;
                    this.isCustom = false;
                    break;
                case NOT_EEA_BUT_UNKNOWN:
                    this.eeaDiscovered = true;
                    this.isEea = false;

                    this.caDiscovered = false;
                    this.isCa = false;

                    this.customDiscovered = false;
                    this.isCustom = false;
                    break;
                case NOT_CA_BUT_UNKNOWN:
                    this.eeaDiscovered = false;
                    this.isEea = false;

                    this.caDiscovered = true;
                    this.isCa = false;

                    this.customDiscovered = false;
                    this.isCustom = false;
                    break;
                case NOT_CUSTOM_BUT_UNKNOWN:
                    this.eeaDiscovered = false;
                    this.isEea = false;

                    this.caDiscovered = false;
                    this.isCa = false;

                    this.customDiscovered = true;
                    this.isCustom = false;
                    break;
                case NOT_EEA_NOT_CA_BUT_UNKNOWN:
                    this.eeaDiscovered = true;
                    this.isEea = false;

                    this.caDiscovered = true;
                    this.isCa = false;

                    this.customDiscovered = false;
                    this.isCustom = false;
                    break;
                case NOT_EEA_NOT_CUSTOM_BUT_UNKNOWN:
                    this.eeaDiscovered = true;
                    this.isEea = false;

                    this.caDiscovered = false;
                    this.isCa = false;

                    this.customDiscovered = true;
                    this.isCustom = false;
                    break;
                case NOT_CA_NOT_CUSTOM_BUT_UNKNOWN:
                    this.eeaDiscovered = false;
                    this.isEea = false;

                    this.caDiscovered = true;
                    this.isCa = false;

                    this.customDiscovered = true;
                    this.isCustom = false;
                    break;
                case UNREGULATED:
                    this.eeaDiscovered = true;
                    this.isEea = false;

                    this.caDiscovered = true;
                    this.isCa = false;

                    this.customDiscovered = true;
                    this.isCustom = false;
                    break;
                default:
                    break;
            }

            // All six flags are written even when unchanged, so Prefs always matches the preset in
            // full.
            Prefs.putBoolean("Privacy-EEADiscovered", this.eeaDiscovered);
            Prefs.putBoolean("Privacy-IsEEA", this.isEea);
            Prefs.putBoolean("Privacy-CADiscovered", this.caDiscovered);
            Prefs.putBoolean("Privacy-IsCA", this.isCa);
            Prefs.putBoolean("Privacy-CustomDiscovered", this.customDiscovered);
            Prefs.putBoolean("Privacy-IsCustom", this.isCustom);
            Prefs.commit();
        }
    }

    /**
     * Finalize location. Called in 'locateNext()'
     */
    public final void finalizeLocation() {
        AppFacade.logVerbose("Finalizing location variables...");

        // The debug preset is applied before the flags are read, so it wins over whatever the
        // checks just found.
        if (AppFacade.isDebug()) {
            this.applyDebugLocation();
        }

        // All three checks must have finished; for example, EEA found false with CA unresolved
        // gives UNKNOWN even if custom was settled.
        if (this.eeaDiscovered && this.caDiscovered && this.customDiscovered) {
            this.locationKnown = true;

            // Checked in order, so if isEea and isCa were both true the result is EEA.
            if (this.isEea) {
                // EEA takes precedence over the other regulations
                this.location = LocationRegulation.EEA;
            } else if (this.isCa) {
                // Isn't EEA - CA
                this.location = LocationRegulation.CA;
            } else if (this.isCustom) {
                // Neither EEA nor CA - Custom
                this.location = LocationRegulation.CUSTOM;
            } else {
                this.location = LocationRegulation.UNREGULATED;
            }
        } else {
            this.locationKnown = false;
            this.location = LocationRegulation.UNKNOWN;
        }

        // An UNKNOWN result is not written, so the saved location keys keep whatever values they
        // already held.
        if (this.locationKnown) {
            Prefs.putString("Privacy-Location", this.location.getLabel());
            Prefs.putBoolean("Privacy-LocationKnown", true);
            Prefs.commit();
        }

        AppFacade.logVerbose(
                "\n\nFinal variable values:\n" +

                        "locationKnown: "      + this.locationKnown       + "\n" +
                        "location: "              + this.location.getLabel() + "\n" +

                        "EEADiscovered: "   + this.eeaDiscovered       + "\n" +
                        "isEEA: "           + this.isEea               + "\n" +

                        "CADiscovered: "    + this.caDiscovered        + "\n" +
                        "isCA: "            + this.isCa                + "\n" +

                        "customDiscovered: " + this.customDiscovered            + "\n" +
                        "isCustom: "         + this.isCustom                    + "\n" +

                        "");
    }

    /**
     * FORCE_LOCATE_USER starts true, so by default debug builds rerun the chain on every
     * beginHandlePrivacy; release builds never force it.
     */
    public boolean isForceLocateUser() {
        if (AppFacade.isDebug()) {
            return PrivacyManager.FORCE_LOCATE_USER;
        }
        return false;
    }

    /**
     * Release builds always return false, so saved discovery results are always reused there.
     */
    public boolean isLocationOverride() {
        if (AppFacade.isDebug()) {
            return PrivacyManager.LOCATION_OVERRIDE;
        }
        return false;
    }

    /**
     * Only the pref changes; DEBUG_LOCATION itself is replaced at the next loadPreferences, and
     * not at all while DEBUG_LOCATION_OVERRIDDEN is set.
     */
    public void setDebugLocation(DebugLocation debugLocation) {
        AppFacade.log("Changing debug location to " + debugLocation.getLabel());
        Prefs.putString("Privacy-DebugLocation", debugLocation.getLabel());
        Prefs.commit();
    }

    /**
     * True only in debug builds with a CA preset; onCaLocationUpdated then replaces the reported
     * status with IS_CA.
     */
    public boolean isForcedCa() {
        if (AppFacade.isDebug()) {
            return this.isCaLiberal() || this.isCaStrict();
        }
        return false;
    }

    public boolean isCaLiberal() {
        if (AppFacade.isDebug()) {
            return DEBUG_LOCATION == DebugLocation.CA_LIBERAL;
        }
        return false;
    }

    public boolean isCaStrict() {
        if (AppFacade.isDebug()) {
            return DEBUG_LOCATION == DebugLocation.CA_STRICT;
        }
        return false;
    }

    public boolean isCustomDebug() {
        if (AppFacade.isDebug()) {
            return DEBUG_LOCATION == DebugLocation.CUSTOM;
        }
        return false;
    }

    public boolean isCustomStateDebug() {
        if (AppFacade.isDebug()) {
            return DEBUG_LOCATION == DebugLocation.CUSTOM_STATE;
        }
        return false;
    }

    public void showAnalyticsId()
    {
        consentHandler.showAnalyticsId(this.context);
    }

    /**
     * Saves the choice before the handler applies it, then marks ads as started, then requests an
     * interstitial, so the ad calls run only after the type is known.
     */
    public void setAdsType(AdsType value) {
        this.adsType = value;

        AppFacade.logVerbose("Starting ads with AdsType: " + value.getLabel());
        Prefs.putString("Privacy-AdsType", value.getLabel());
        Prefs.commit();

        consentHandler.applyAdsType(value);

        this.adsStarted = true;

        AdManager.loadInterstitial();
        // Sets the ad SDK up now if a game was loaded before the ads started.
        if (AdManager.isEnabled() && AdManager.instance.provider != null) AdManager.setUpProviderIfReady();
    }

    /**
     * Saves the choice before the handler applies it, and marks analytics as started only
     * afterwards.
     */
    public void setAnalyticsType(AnalyticsType value) {
        this.analyticsType = value;

        AppFacade.logVerbose("Setting up analytics with AnalyticsType: " + value.getLabel());
        Prefs.putString("Privacy-AnalyticsType", value.getLabel());
        Prefs.commit();

        consentHandler.applyAnalyticsType(value);

        this.analyticsStarted = true;
    }

    /**
     * Saves the current remote policy version before showing the prompt, so the next
     * handleRegulation does not see the policy as updated again.
     */
    public void requestConsent(boolean policyUpdated, final boolean optOutEnabled, final PrivacyPromptListener listener) {
        this.updatePrivacyPolicyVersion();

        consentHandler.showPromptDialog(policyUpdated, optOutEnabled, this.context, this.parentView, listener);
    }

    /**
     * Also saves the policy version first, for the same reason as requestConsent.
     */
    public void requestConsentCustom(String message, String buttonLabel, PromptHandler listener) {
        this.updatePrivacyPolicyVersion();
        consentHandler.showDialog(message, buttonLabel, this.context, this.parentView, listener);
    }

    /**
     * Copies the remote version into the field and into Prefs, which handleRegulation later
     * compares against the remote value.
     */
    public void updatePrivacyPolicyVersion() {
        this.privacyPolicyVersion = getPrivacyPolicyVersion();
        Prefs.putLong("Privacy-PrivacyPolicyVersion", this.privacyPolicyVersion);
        Prefs.commit();
    }

    /**
     * Falls back to non-personalized ads and disabled analytics.
     */
    public void applyStrictDefaults() {
        AppFacade.log("User location can't be accurately determined. Using the strictest settings!");

        // Both setters save and apply their value and set the started flags, just as a normal
        // consent choice does.
        this.setAdsType(AdsType.NON_PERSONALIZED);
        this.setAnalyticsType(AnalyticsType.DISABLED);
    }

    /**
     * Order matters here. Prefs are loaded first so the saved recalculate index is compared, and
     * initManagers hands out the callbacks before any location check can need them.
     */
    public final void beginHandlePrivacy(Object context, Object parentView) {
        AppFacade.logVerbose("beginHandlePrivacy()");

        this.context = context;
        this.parentView = parentView;

        this.loadPreferences();

        this.initManagers();

        AppFacade.log("Last recalculateLocation index is " + this.recalculateLocationIndex);
        AppFacade.log("Remote index is " + PrivacyManager.getRemoteRecalculateIndex());
        // For example, a saved index of 1 and a remote index of 3 store 3 and wipe the location,
        // so the user is located from scratch; once 3 is saved, the next start does not reset
        // again.
        if (this.recalculateLocationIndex < getRemoteRecalculateIndex()) // invalidate all the saved prefs and recalculate location
        {
            AppFacade.log("recalculateLocation index has been updated! Resetting everything and starting from scratch on privacy!");

            // Saved before clearAllPrefs because that method reloads prefs, which would otherwise
            // bring back the old index.
            this.recalculateLocationIndex = getRemoteRecalculateIndex();
            Prefs.putLong("Privacy-RecalculateLocationIndex", this.recalculateLocationIndex);
            Prefs.commit();

            clearAllPrefs();
        }

        // An unknown location, or a forced relocate in debug, runs the full chain; otherwise the
        // saved location is used straight away.
        if (!this.locationKnown || this.isForceLocateUser()) {
            this.locateUser();
        } else {
            // We know the location
            if(customDiscovered && isCustom) {
                boolean success = loadCustomConsentManager();

                if (success) {
                    this.handleRegulation();
                } else {
                    // Something went wrong. Just locate the user again
                    this.locateUser();
                }
            } else {
                this.handleRegulation();
            }
        }
    }

    /**
     * Maps the final location to its manager. CUSTOM loads its config again and falls back to
     * UnknownLocationManager when loading fails.
     */
    public final void handleRegulation() {
        LocationRegulation regulation = this.location;

        switch (regulation) {
            case EEA:
                this.regulationManager = GdprManager.instance;
                break;
            case CA:
                this.regulationManager = CcpaManager.instance;
                break;
            case UNKNOWN:
                this.regulationManager = UnknownLocationManager.instance;
                break;
            case UNREGULATED:
                this.regulationManager = UnregulatedLocationManager.instance;
                break;
            case CUSTOM:
                boolean success = loadCustomConsentManager();

                if (success) {
                    this.regulationManager = CustomConsentManager.instance;
                } else {
                    // Swap to Unknown LocationManager
                    this.regulationManager = UnknownLocationManager.instance;
                }

                break;
        }

        boolean recheckRegulationData = false;
        // The recheck is true only for a known saved version below the remote one; for example,
        // saved 2 and remote 3 give true, while saved -1 gives false.
        if (this.privacyPolicyVersion != -1 && (this.privacyPolicyVersion < getPrivacyPolicyVersion())) {
            recheckRegulationData = true;
        }

        // When consent was already given and the handler is enabled, the first call shows the
        // privacy options; every other case, including later calls, goes to the manager's prompt.
        if (this.consentHandler.isConsentGiven()  && isAvailable() && consentHandler.isEnabled() && !this.regulationHandled)
            {
                this.regulationHandled = true;

                consentHandler.showPrivacyOptions();
            } else {
            AppFacade.logVerbose("Handling regulation for: " + this.location.getLabel());
            // The recheck flag lets the manager prompt again after the policy version has been
            // raised.
            this.regulationManager.showPromptFor(recheckRegulationData, this.context, this.parentView);
        }
    }

    /**
     * Compared with the saved index in beginHandlePrivacy; a higher remote value triggers a full
     * reset.
     */
    public static long getRemoteRecalculateIndex() {
        return CommonRemoteConfig.getLong(RemoteConfigKey.recalculateLocationIndex);
    }

    /**
     * useCustomConsentManager takes precedence over the state map. The state route looks up
     * this.state, so it only works after onStateDetermined or a saved state. Every miss, null
     * parse result or exception returns false, and exceptions are also reported through
     * AppFacade.reportError. An empty JSON string parses to null and so also returns false.
     */
    public final boolean loadCustomConsentManager() {
        try {
            if (CommonRemoteConfig.getBoolean(RemoteConfigKey.useCustomConsentManager)) {
                String json = CommonRemoteConfig.getString(RemoteConfigKey.customConsentManager);
                AppFacade.log("Using CustomConsentManager with JSON: " + json);
                ConsentConfig config = new Gson().fromJson(json, ConsentConfig.class);
                if (config != null) {
                    this.consentHandler.initCustomConsentManager(config);
                    return true;
                } else {
                    AppFacade.log("Failed to parse JSON: " + json);
                }
            } else if (CommonRemoteConfig.getLong(RemoteConfigKey.numStateConsentManagers) > 0) {
                String json = CommonRemoteConfig.getString(RemoteConfigKey.stateConsentManagers);
                AppFacade.log("We have " + CommonRemoteConfig.getLong(RemoteConfigKey.numStateConsentManagers) + " state consent managers with JSON: " + json);
                Map<String, ConsentConfig> stateConsentManagers = new Gson().fromJson(json, new TypeToken<Map<String, ConsentConfig>>() {
                }.getType());
                if (stateConsentManagers != null) {
                    // A state with no entry is not logged as an error; it falls through to false,
                    // which the callers treat as not custom.
                    if (stateConsentManagers.containsKey(this.state)) {
                        AppFacade.log("Found state consent manager for " + this.state);
                        ConsentConfig config = stateConsentManagers.get(this.state);
                        if (config != null) {
                            this.consentHandler.initCustomConsentManager(config);
                            return true;
                        } else {
                            AppFacade.log("Failed to parse JSON: " + json);
                        }
                    }
                } else {
                    AppFacade.log("Failed to parse JSON: " + json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppFacade.reportError(e);
        }
        return false;
    }

    /**
     * Static bridge that DeferredStartTask uses to start privacy handling on a given instance.
     */
    public static void beginHandlePrivacy(PrivacyManager manager, Object context, Object parentView) {
        manager.beginHandlePrivacy(context, parentView);
    }

    /**
     * Static bridges that let the locate thread's posted Runnables continue the chain on the
     * instance that started the request.
     */
    public static void applyStateError(PrivacyManager manager, String msg) {
        manager.onCustomLocationFailed(msg);
    }

    public static void applyStateResult(PrivacyManager manager, String state) {
        manager.onStateDetermined(state);
    }
}
