/*
 * Reads remote configuration values by key from a pluggable RemoteConfigSource and tracks, under a
 * lock, whether the configuration has been activated. initialize must run first: it installs the
 * source and creates the lock, and every getter, lock helper and activation method dereferences
 * one of them. In debug builds getLong, getBoolean and getString can replace a few consent-manager
 * keys with fixed sample values before falling back to the source. getDefaults supplies fallback
 * values keyed by each key's name, and sleepUntilActivation lets a background thread wait until
 * activate sets the shared flag.
 */
package app.analytics;

import app.core.AdRegistry;
import app.core.AppFacade;
import app.core.NamedIndexed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class CommonRemoteConfig {
    public static class RemoteConfigKey extends NamedIndexed {
        /**
         * Must stay above the constants, which add themselves during class initialization; indices
         * count from 1 in declaration order, so adAgeGuess is 1 and recalculateLocationIndex is
         * 24.
         */
        public static ArrayList<RemoteConfigKey> all = new ArrayList<>();

        public static RemoteConfigKey adAgeGuess = new RemoteConfigKey("ad_age_guess");
        public static RemoteConfigKey adGenderGuess = new RemoteConfigKey("ad_gender_guess");
        public static RemoteConfigKey adKeywords = new RemoteConfigKey("ad_keywords");
        public static RemoteConfigKey interstitialShowDelay = new RemoteConfigKey("interstitial_show_delay");
        public static RemoteConfigKey interstitialStrategies = new RemoteConfigKey("interstitial_strategies");
        public static RemoteConfigKey interstitialStrategiesTest = new RemoteConfigKey("interstitial_strategies_test");
        public static RemoteConfigKey interstitialFailDelay = new RemoteConfigKey("interstitial_fail_delay");
        public static RemoteConfigKey ccpaSellMode = new RemoteConfigKey("ccpa_sell_mode");
        public static RemoteConfigKey ccpaRestrictAnalytics = new RemoteConfigKey("ccpa_restrict_analytics");
        public static RemoteConfigKey ccpaPromptIndex = new RemoteConfigKey("ccpa_prompt_index");
        public static RemoteConfigKey gdprGetAdConsentOnGoogleError = new RemoteConfigKey("gdpr_get_ad_consent_on_google_error");
        public static RemoteConfigKey gdprAnalyticsConsentIndex = new RemoteConfigKey("gdpr_analytics_consent_index");
        public static RemoteConfigKey gdprAdConsentIndex = new RemoteConfigKey("gdpr_ad_consent_index");
        public static RemoteConfigKey attPrePromptTitle = new RemoteConfigKey("att_pre_prompt_title");
        public static RemoteConfigKey attPrePromptMessage = new RemoteConfigKey("att_pre_prompt_message");
        public static RemoteConfigKey attPrePromptButton = new RemoteConfigKey("att_pre_prompt_button");
        public static RemoteConfigKey privacyPolicyVersion = new RemoteConfigKey("privacy_policy_version");
        public static RemoteConfigKey showUnregulatedPrivacyPolicy = new RemoteConfigKey("show_unregulated_privacy_policy");
        public static RemoteConfigKey showUnregulatedPrivacyPolicyUpdates = new RemoteConfigKey("show_unregulated_privacy_policy_updates");
        public static RemoteConfigKey useCustomConsentManager = new RemoteConfigKey("use_custom_consent_manager");
        public static RemoteConfigKey customConsentManager = new RemoteConfigKey("custom_consent_manager");
        public static RemoteConfigKey numStateConsentManagers = new RemoteConfigKey("num_state_consent_managers");
        public static RemoteConfigKey stateConsentManagers = new RemoteConfigKey("state_consent_managers");
        public static RemoteConfigKey recalculateLocationIndex = new RemoteConfigKey("recalculate_location_index");

        public RemoteConfigKey(String name) {
            super(name, all.size() + 1);
            all.add(this);
        }
    }

    /**
     * Created by initialize, so before that call acquireLock, releaseLock, isActivated and
     * activate throw NullPointerException.
     */
    public static ReentrantLock lock;
    /**
     * Shared between threads and only read or written while lock is held, which makes a write from
     * the activating thread visible to a thread polling isActivated.
     */
    public static boolean activated;

    public static RemoteConfigSource source;

    public static void initialize(RemoteConfigSource source) {
        CommonRemoteConfig.source = source;
        // A new lock is made on every call, replacing any earlier one, and the flag is reset under
        // it, so calling initialize again after activation makes isActivated false until activate
        // runs again.
        CommonRemoteConfig.lock = new ReentrantLock();
        acquireLock();
        CommonRemoteConfig.activated = false;
        releaseLock();
    }

    public static long getLong(RemoteConfigKey key) {
        if (AppFacade.isDebug()) {
            // Uses the same isCustomStateDebug check as the stateConsentManagers override, so the
            // count of 1 matches the single "MS" entry that override returns.
            if (key == RemoteConfigKey.numStateConsentManagers && AdRegistry.isCustomStateDebug()) {
                return 1;
            }
        }

        // Outside debug, and for every other key, the value comes straight from the source; this
        // class keeps no copy.
        return source.getLong(key);
    }

    public static boolean getBoolean(RemoteConfigKey key) {
        if (AppFacade.isDebug()) {
            // Uses the same isCustomDebug check as the customConsentManager override, so the flag
            // and the sample configuration appear together.
            if (key == RemoteConfigKey.useCustomConsentManager && AdRegistry.isCustomDebug()) {
                return true;
            }
        }

        return source.getBoolean(key);
    }

    public static String getString(RemoteConfigKey key) {
        // debug builds may substitute sample consent manager configurations
        if (AppFacade.isDebug()) {
            // The two samples are independent: this one depends on isCustomDebug and the next on
            // isCustomStateDebug, and both flags are checked again on every call.
            if (key == RemoteConfigKey.customConsentManager && AdRegistry.isCustomDebug()) {
                return "{\"regulation_name\":\"MSPR\",\"regulation_region\":\"MS\",\"combine_non_affirmative_prompts\":\"false\",\"combine_privacy_policy_updated_with_consent\":\"false\",\"combined_prompt_message\":\"\",\"combined_non_negative_button\":\"\",\"combined_privacy_policy_updated_message\":\"\",\"privacy_policy_updated_message\":\"We've updated our Privacy Policy! Please review our Privacy Policy to learn more about how we and our partners collect and use your data.\",\"privacy_options\":{\"opt_out_button\":\"Don't Personalize My Ads\",\"opt_in_button\":\"Personalize My Ads\",\"revoke_consent_button\":\"Revoke Consent\",\"change_data_choices_button\":\"Change Data Choices\",\"consent_revoked_message\":\"\"},\"ads\":{\"consent_type\":\"non_negative\",\"scope_with_consent\":\"full\",\"scope_without_consent\":\"disabled\",\"affirmative_consent_manager\":\"none\",\"consent_index\":1,\"combine_privacy_policy_updated_with_consent\":\"true\",\"prompt_message\":\"Please review our Privacy Policy to learn more about how we and our partners collect and use your data.\",\"privacy_policy_updated_message\":\"We've updated our Privacy Policy! Please review our Privacy Policy to learn more about how we and our partners collect and use your data.\",\"non_negative_button\":\"Don't Personalize My Ads\",\"privacy_options\":{\"opt_out_button\":\"\",\"opt_in_button\":\"\",\"revoke_consent_button\":\"\",\"change_data_choices_button\":\"\",\"consent_revoked_message\":\"We will no longer collect data from you to serve personalized ads.\"}},\"analytics\":{\"consent_type\":\"affirmative\",\"scope_with_consent\":\"full\",\"scope_without_consent\":\"disabled\",\"affirmative_consent_manager\":\"native\",\"consent_index\":1,\"combine_privacy_policy_updated_with_consent\":\"false\",\"prompt_message\":\"\",\"privacy_policy_updated_message\":\"\",\"non_negative_button\":\"\",\"privacy_options\":{\"opt_out_button\":\"\",\"opt_in_button\":\"\",\"revoke_consent_button\":\"Revoke Analytics Consent\",\"change_data_choices_button\":\"Analytics Data\",\"consent_revoked_message\":\"We will no longer collect analytics data from your usage of the app.\"}}}";
            }

            if (key == RemoteConfigKey.stateConsentManagers && AdRegistry.isCustomStateDebug()) {
                return "{\"MS\":{\"regulation_name\":\"MSPR\",\"regulation_region\":\"MS\",\"combine_non_affirmative_prompts\":\"false\",\"combine_privacy_policy_updated_with_consent\":\"false\",\"combined_prompt_message\":\"\",\"combined_non_negative_button\":\"\",\"combined_privacy_policy_updated_message\":\"\",\"privacy_policy_updated_message\":\"We've updated our privacy policy!\",\"privacy_options\":{\"opt_out_button\":\"Opt-out of Analytics\",\"opt_in_button\":\"Opt-in to Analytics\",\"revoke_consent_button\":\"Revoke Consent\",\"change_data_choices_button\":\"Change Data Choices\",\"consent_revoked_message\":\"\"},\"ads\":{\"consent_type\":\"affirmative\",\"scope_with_consent\":\"full\",\"scope_without_consent\":\"disabled\",\"affirmative_consent_manager\":\"stack\",\"consent_index\":1,\"combine_privacy_policy_updated_with_consent\":\"false\",\"prompt_message\":\"\",\"privacy_policy_updated_message\":\"\",\"non_negative_button\":\"\",\"privacy_options\":{\"opt_out_button\":\"\",\"opt_in_button\":\"\",\"revoke_consent_button\":\"Revoke Ads Consent\",\"change_data_choices_button\":\"Ads Data\",\"consent_revoked_message\":\"\"}},\"analytics\":{\"consent_type\":\"non_negative\",\"scope_with_consent\":\"full\",\"scope_without_consent\":\"crash_only\",\"affirmative_consent_manager\":\"none\",\"consent_index\":1,\"combine_privacy_policy_updated_with_consent\":\"false\",\"prompt_message\":\"By default, we collect data about how you use the app, which helps us improve features and fix bugs faster.\",\"privacy_policy_updated_message\":\"We've updated our Privacy Policy! By default, we collect data about how you use the app, which helps us improve features and fix bugs faster.\",\"non_negative_button\":\"Only Collect Crash Data\",\"privacy_options\":{\"opt_out_button\":\"\",\"opt_in_button\":\"\",\"revoke_consent_button\":\"\",\"change_data_choices_button\":\"\",\"consent_revoked_message\":\"Analytics collection is now disabled. We will only collect data about crashes from now on.\"}}}}";
            }
        }

        return source.getString(key);
    }

    /**
     * Collects fallbacks keyed by RemoteConfigKey, then copies them under each key's string name;
     * only keys put here appear in the result.
     */
    public static Map<String, Object> getDefaults() {
        Map<RemoteConfigKey, Object> defaults = new HashMap<>();
        // Numbers are stored as Integer, so the result holds Integer values even for keys later
        // read through getLong.
        defaults.put(RemoteConfigKey.adAgeGuess, 18);
        defaults.put(RemoteConfigKey.adGenderGuess, 0);
        defaults.put(RemoteConfigKey.adKeywords, "");
        defaults.put(RemoteConfigKey.interstitialShowDelay, 900);
        defaults.put(RemoteConfigKey.interstitialFailDelay, 60);
        defaults.put(RemoteConfigKey.ccpaSellMode, false);
        defaults.put(RemoteConfigKey.ccpaRestrictAnalytics, false);
        defaults.put(RemoteConfigKey.ccpaPromptIndex, 1);
        defaults.put(RemoteConfigKey.gdprGetAdConsentOnGoogleError, true);
        defaults.put(RemoteConfigKey.gdprAnalyticsConsentIndex, 1);
        defaults.put(RemoteConfigKey.gdprAdConsentIndex, 1);
        defaults.put(RemoteConfigKey.attPrePromptTitle, "Improve your\nexperience");
        defaults.put(RemoteConfigKey.attPrePromptMessage, "Please give us your consent " +
                "on the next screen so we can give you a more relevant ad experience");
        defaults.put(RemoteConfigKey.attPrePromptButton, "Next");
        defaults.put(RemoteConfigKey.privacyPolicyVersion, 1);
        defaults.put(RemoteConfigKey.showUnregulatedPrivacyPolicy, false);
        defaults.put(RemoteConfigKey.showUnregulatedPrivacyPolicyUpdates, false);
        defaults.put(RemoteConfigKey.useCustomConsentManager, false);
        defaults.put(RemoteConfigKey.customConsentManager, "");
        defaults.put(RemoteConfigKey.numStateConsentManagers, 0);
        defaults.put(RemoteConfigKey.stateConsentManagers, "");
        defaults.put(RemoteConfigKey.recalculateLocationIndex, 1);

        Map<String, Object> platformDefaults = new HashMap<>();
        // HashMap iteration order is unspecified, which does not matter because the result is
        // itself a map; two keys sharing a name would leave only the value visited last.
        for (RemoteConfigKey key : defaults.keySet()) {
            platformDefaults.put(key.getName(), defaults.get(key));
        }
        return platformDefaults;
    }

    /**
     * Each call must be matched by one releaseLock on the same thread; ReentrantLock counts nested
     * holds, and unlock throws IllegalMonitorStateException if the thread holds none.
     */
    public static void acquireLock() {
        lock.lock();
    }

    public static void releaseLock() {
        lock.unlock();
    }

    public static boolean isActivated() {
        acquireLock();
        // Copied into a local while the lock is held, so the value returned is the one read under
        // the lock.
        boolean temp = activated;
        releaseLock();
        return temp;
    }

    public static void activate() {
        acquireLock();
        // Only initialize sets it back to false, so after this every isActivated call returns true
        // and any thread in sleepUntilActivation leaves its loop at its next poll.
        activated = true;
        releaseLock();
    }

    /**
     * Blocks the calling thread until activate() runs, with no timeout. It returns before then
     * only when the thread is interrupted.
     */
    public static void sleepUntilActivation() {
        // isMainThread() compares the loopers in the bridge.
        if (AppFacade.isMainThread()) {
            // Rejected here because the loop below would hold this thread until some other thread
            // calls activate.
            throw new IllegalThreadStateException("CommonRemoteConfig.sleepUntilActivation() cannot be called from the main thread!");
        }

        // Polls every 100 ms. An interrupt is printed and ends the wait, and stays set on the thread.
        while (!isActivated()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
