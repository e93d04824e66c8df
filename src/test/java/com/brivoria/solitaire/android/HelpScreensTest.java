package com.brivoria.solitaire.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The help and debug screens load their preference XMLs through the pinned ids, and the help
 * entries open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    private static Preference find(Activity activity, String key) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        return fragment.findPreference(key);
    }

    @Test
    public void helpEntriesOpenAboutAndRules() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();

        Preference about = find(help, "About");
        about.getOnPreferenceClickListener().onPreferenceClick(about);
        assertEquals(AboutActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());

        Preference rules = find(help, "Rules");
        rules.getOnPreferenceClickListener().onPreferenceClick(rules);
        assertEquals(RulesActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void debugScreenWiresEveryKey() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // onCreate throws on a missing key, so reaching here means all twelve are present.
        assertEquals(12, ((PreferenceFragment) debug.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen().getPreferenceCount());
    }
}
