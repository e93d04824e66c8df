/*
 * Builds the help screen from its preference XML and wires each entry to an action: opening the
 * About or Rules activity, showing the contact dialog, starting the tutorial, or opening one of
 * two external social pages. Every handler returns true to mark the click handled.
 */
package app.debug;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.badlogic.gdx.Gdx;
import com.brivoria.solitaire.android.AboutActivity;
import com.brivoria.solitaire.android.RulesActivity;
import com.brivoria.solitaire.android.SettingsActivity;

import app.core.AppFacade;
import app.solitaire.GameScreen;

import java.util.Timer;
import java.util.TimerTask;

public class HelpPreferencesFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must run before the findPreference calls, which use each key without a null check.
        addPreferencesFromResource(XmlIds.helpPreferences);

        final Fragment fragment = this;

        findPreference("About").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(fragment.getActivity(), AboutActivity.class);
                fragment.getActivity().startActivity(intent);

                return true;
            }
        });

        findPreference("ContactUs").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The contact dialog is built by AppFacade with the host activity.
                AppFacade.showContactDialog(getActivity());

                return true;
            }
        });

        findPreference("Rules").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(fragment.getActivity(), RulesActivity.class);
                fragment.getActivity().startActivity(intent);

                return true;
            }
        });

        findPreference("Tutorial").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Closes this activity and the settings activity through its static instance,
                // which must be set, before the tutorial is asked for.
                getActivity().finish();
                SettingsActivity.instance.finish();
                final Timer timer = new Timer();

                // The task runs once after 500 ms on the Timer's own background thread, not the
                // main thread, so askStartTutorial is called from there.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Its one task has run, so the timer's thread ends after it.
                        timer.cancel();
                        GameScreen.current.askStartTutorial();
                    }
                }, 500);

                return true;
            }
        });

        findPreference("Twitter").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Gdx.net.openURI hands the address to the platform; its boolean result is ignored
                // here.
                Gdx.net.openURI("https://twitter.com/ExampleGames");
                return true;
            }
        });

        findPreference("Facebook").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Gdx.net.openURI("https://www.facebook.com/ExampleGames/");
                return true;
            }
        });
    }
}
