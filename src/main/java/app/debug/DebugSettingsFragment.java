/*
 * Builds a debug settings screen from an XML preference resource and wires each listed key to a
 * static action on DebugMenu. All the work happens in onCreate: the resource is inflated first,
 * then each key is looked up and given a click listener that calls one DebugMenu method. The host
 * activity or view is passed wherever that method takes one. Every listener returns true, so the
 * framework treats the click as consumed.
 */
package app.debug;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import app.platform.DebugMenu;

public class DebugSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any findPreference call, because findPreference only searches
        // preferences that have already been added. A key that is absent from this resource yields
        // null, so the chained setOnPreferenceClickListener would throw a NullPointerException.
        addPreferencesFromResource(XmlIds.debugPreferences);
        // Each string here must match a key in the preference resource exactly. Renaming a key in
        // one place and not the other breaks onCreate when the screen opens.
        findPreference("LoadInterstitial").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DebugMenu.loadInterstitial();
                return true;
            }
        });
        findPreference("AdDiagnostics").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // getActivity is read when the click happens rather than cached in onCreate, so
                // the call receives whichever activity hosts the fragment at that moment.
                DebugMenu.showInterstitialDetails(DebugSettingsFragment.this.getActivity());
                return true;
            }
        });
        findPreference("SetDebugLocation").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The host activity is passed, unlike the calls that take no arguments, presumably
                // so DebugMenu can use it as a context.
                DebugMenu.changeDebugLocation(DebugSettingsFragment.this.getActivity());
                return true;
            }
        });
        findPreference("ClearPrivacyVars").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DebugMenu.clearPrivacyPrefs();
                return true;
            }
        });
        findPreference("PrivacyDiagnostics").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DebugMenu.showPrivacyDetails();
                return true;
            }
        });
        findPreference("SetDebugConsentManager").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DebugMenu.noOp(DebugSettingsFragment.this.getActivity());
                return true;
            }
        });
        findPreference("SetDebugAdProvider").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DebugMenu.changeDebugAdProvider(DebugSettingsFragment.this.getActivity());
                return true;
            }
        });
        findPreference("ResetPrivacyPolicy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DebugMenu.resetPrivacyPolicyVersion();
                return true;
            }
        });
        findPreference("ResetAdsIndex").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The key text does not describe the action: the ResetAdsIndex entry triggers
                // resetRegulationCache, so the key is not a guide to what runs.
                DebugMenu.resetRegulationCache();
                return true;
            }
        });
        findPreference("ResetAnalyticsIndex").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Likewise, ResetAnalyticsIndex runs resetRegulationData, a separate call from the
                // cache reset above.
                DebugMenu.resetRegulationData();
                return true;
            }
        });
        findPreference("RecalculateLocation").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DebugMenu.resetRecalculateLocation();
                return true;
            }
        });
        findPreference("HandleRegulation").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // This is the only action that also receives the fragment's root view, read from
                // getView when the click happens.
                DebugMenu.beginPrivacyIfDebug(DebugSettingsFragment.this.getActivity(), DebugSettingsFragment.this.getView());
                return true;
            }
        });
    }
}
