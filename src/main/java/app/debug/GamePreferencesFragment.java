/*
 * Builds the settings screen from a preference XML and wires each entry to an action: launching
 * another activity, calling a method on GameScreen.current, or opening a store page. Some entries
 * are then removed depending on debug mode, ad state, privacy regulation readiness and the game's
 * app name, and one is always removed. The fragment publishes itself in the static current field
 * from onCreate until onDestroy. Many handlers read GameScreen.current when clicked, so a game
 * screen must exist while this screen is open.
 */
package app.debug;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.brivoria.solitaire.android.DebugActivity;
import com.brivoria.solitaire.android.HelpActivity;
import com.brivoria.solitaire.android.ImagePickerActivity;
import com.brivoria.solitaire.android.MoreAppsActivity;
import com.brivoria.solitaire.android.TouchSensitivityActivity;

import app.ads.AdManager;
import app.core.AppFacade;
import app.privacy.PrivacyManager;
import app.solitaire.GameScreen;
import app.solitaire.InputMode;
import app.solitaire.MoreApps;

public class GamePreferencesFragment extends PreferenceFragment {

    /**
     * Null before the first onCreate and after onDestroy; a newer instance overwrites it.
     */
    public static GamePreferencesFragment current;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A child activity returning result code 1337 makes the host activity finish the activity
        // it started with request code 1337.
        if(resultCode == 1337){
            getActivity().finishActivity(1337);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        // Must come first: every findPreference below looks up a key in this XML, and all but
        // ChangeCardBack are used without a null check.
        addPreferencesFromResource(XmlIds.settingsPreferences);

        // Kept so the anonymous listeners can reach the hosting activity.
        final Fragment fragment = this;

        Preference debugPreference = findPreference("Debug");
        debugPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(fragment.getActivity(), DebugActivity.class);
                fragment.getActivity().startActivity(intent);

                return true;
            }
        });

        // When AppFacade.isDebug() is false the entry is removed after its listener is set, so it
        // never shows.
        if(!AppFacade.isDebug()) getPreferenceScreen().removePreference(debugPreference);

        findPreference("ChangeBackground").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(fragment.getActivity(), ImagePickerActivity.class);
                // All three picker entries send the current value under BackgroundExtra and tell
                // the picker which kind it is through TypeExtra.
                intent.putExtra("BackgroundExtra", GameScreen.current.backgroundPath);
                intent.putExtra("TypeExtra", "Background");
                fragment.getActivity().startActivity(intent);

                return true;
            }
        });

        ((CheckBoxPreference)findPreference("SoundEnabled")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A CheckBoxPreference passes its new state as a Boolean; returning true lets the
                // preference store it.
                GameScreen.current.setSoundEnabled((Boolean)newValue);
                return true;
            }
        });

        findPreference("ChangeCardStyle").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(fragment.getActivity(), ImagePickerActivity.class);
                intent.putExtra("BackgroundExtra", GameScreen.current.cardStyle);
                intent.putExtra("TypeExtra", "CardStyle");
                fragment.getActivity().startActivity(intent);

                return true;
            }
        });

        final Preference cardBackPreference = findPreference("ChangeCardBack");
        // The only entry looked up with a null check; it is also dropped when the app name is
        // FreeCell.
        if(cardBackPreference != null){
            cardBackPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(fragment.getActivity(), ImagePickerActivity.class);
                    intent.putExtra("BackgroundExtra", GameScreen.current.cardBack);
                    intent.putExtra("TypeExtra", "CardBack");
                    fragment.getActivity().startActivity(intent);

                    return true;
                }
            });

            if(GameScreen.current.appName.equals("FreeCell")) getPreferenceScreen().removePreference(cardBackPreference);
        }

        final ListPreference touchModePreference = (ListPreference)findPreference("TouchMode");
        touchModePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The chosen value's index in the entry values also indexes InputMode.values(), so
                // the two must list modes in the same order; e.g. index 2 picks the third enum
                // constant, and a value not found gives -1 and throws.
                GameScreen.current.setTouchMode(InputMode.values()[touchModePreference.findIndexOfValue((String)newValue)]);
                touchModePreference.setSummary(touchModePreference.getEntries()[touchModePreference.findIndexOfValue((String)newValue)]);
                return true;
            }
        });

        // Sets the summary once at creation from the stored entry; later changes go through the
        // listener above.
        touchModePreference.setSummary(touchModePreference.getEntry());

        findPreference("RateApp").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                GameScreen.current.openUpdateStore();
                return true;
            }
        });

        Preference moreAppsPreference = findPreference("MoreApps");
        moreAppsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // With no app list loaded the click falls back to the store link instead of the
                // list activity.
                if(MoreApps.items == null || MoreApps.items.isEmpty()){
                    GameScreen.current.openStoreLink();
                } else
                {
                    Intent intent = new Intent(fragment.getActivity(), MoreAppsActivity.class);
                    fragment.getActivity().startActivity(intent);
                }
                return true;
            }
        });

        // The title is chosen once, when the screen is created, from the same check as the click
        // handler.
        if(MoreApps.items != null && !MoreApps.items.isEmpty()) moreAppsPreference.setTitle("More Solitaire Apps");
        else moreAppsPreference.setTitle("More Apps");

        Preference removeAdsPreference = findPreference("RemoveAds");
        removeAdsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                GameScreen.current.shareChallengeAndWait();
                return true;
            }
        });

        // RemoveAds is removed when AdManager reports ads disabled.
        if(!AdManager.isEnabled()) getPreferenceScreen().removePreference(removeAdsPreference);

        findPreference("RestorePurchases").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                GameScreen.current.refreshShare();
                return true;
            }
        });

        findPreference("Help").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(fragment.getActivity(), HelpActivity.class);
                fragment.getActivity().startActivity(intent);

                return true;
            }
        });

        Preference privacyOptionsPreference = findPreference("PrivacyOptions");
        privacyOptionsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Passes both the host activity and this fragment's root view.
                PrivacyManager.setContextAndOpenOptions(getActivity(), getView());

                return true;
            }
        });

        // Hidden unless PrivacyManager reports its regulation state ready.
        if(!PrivacyManager.isRegulationReady()) getPreferenceScreen().removePreference(privacyOptionsPreference);

        Preference touchSensitivityPreference = findPreference("TouchSensitivity");
        touchSensitivityPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(fragment.getActivity(), TouchSensitivityActivity.class);
                fragment.getActivity().startActivity(intent);

                return true;
            }
        });

        // Removed unconditionally, so this entry and its listener are never reachable from this
        // screen.
        getPreferenceScreen().removePreference(touchSensitivityPreference);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not keep a destroyed fragment.
        current = null;
    }
}
