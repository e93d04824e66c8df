/*
 * Opens each native Android screen layered over the running game and checks its effect on the game
 * and on stored preferences. Before each test the tutorial is marked done and a fresh launcher is
 * started. The helpers take the next started activity, check its class and build it with
 * Robolectric, and tap preference entries by key. Settings changes are checked twice: on the live
 * GameScreen once the settings activity is torn down, and again after a restart. The picker test
 * holds one image decode back on a latch to check that a recycled grid cell keeps its newer image.
 */
package com.brivoria.solitaire.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.files.FileHandle;
import com.brivoria.solitaire.pyramid.AndroidLauncher;

import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppFacade;
import app.core.Prefs;
import app.debug.CardGridAdapter;
import app.debug.Ids;
import app.solitaire.GameScreen;
import app.solitaire.InputMode;
import app.solitaire.SharedAssets;
import stubs.GameHost;

/**
 * The native screens over the running game: settings (with the image picker), help, about,
 * rules, debug and touch sensitivity, each opened from where the code opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    private AndroidLauncher launcher;

    @Before
    public void setUp() {
        GameHost.markTutorialDone();
        launcher = GameHost.start(null);
    }

    private static PreferenceFragment fragment(Activity activity) {
        // Settings, help and debug all host a PreferenceFragment in the content view, found here
        // by its container id.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the entry with this key in the screen's list. */
    private static void click(Activity activity, String key) {
        // Searches the root adapter, which holds the entries in display order, and taps through
        // onItemClick at that position. An unknown key fails the test rather than doing nothing.
        PreferenceScreen screen = fragment(activity).getPreferenceScreen();
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (key.equals(((Preference) screen.getRootAdapter().getItem(i)).getKey())) {
                screen.onItemClick(null, null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + key);
    }

    private static Intent next() {
        // Consumes the next started activity from the application's queue, or gives null when none
        // is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> type) {
        // Each open must follow the call that started its activity. A wrong class fails before the
        // activity is built from that same intent and taken through setup.
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private ActivityController<SettingsActivity> openSettings() {
        // The bottom bar's fourth button
        launcher.bottomBar.getChildAt(3).performClick();
        return open(SettingsActivity.class);
    }

    /** Opens the picker from this entry, picks the file with this name and leaves. */
    private void pick(Activity settings, String key, String name) {
        click(settings, key);
        ActivityController<ImagePickerActivity> picker = open(ImagePickerActivity.class);
        GameHost.frames(launcher, 1);
        // Files are matched by name, and each match is clicked with a freshly made cell view.
        GridView grid = picker.get().gridView;
        CardGridAdapter adapter = (CardGridAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.files.get(i).name().equals(name)) {
                grid.performItemClick(adapter.getView(i, null, grid), i, i);
            }
        }
        // The picker is torn down right after the click, and the changes are checked on the game
        // later.
        picker.pause().stop().destroy();
    }

    @Test
    public void settingsChangeTheGameAndSurviveARestart() {
        GameScreen game = GameScreen.current;
        // The old objects are kept so that assertNotSame can show each one was replaced by a new
        // object.
        Object background = game.background, style = SharedAssets.styleAtlas, back = game.cardBackRegion;
        ActivityController<SettingsActivity> settings = openSettings();
        // Debug only in debug mode; touch sensitivity removed on purpose
        assertNull(fragment(settings.get()).findPreference("Debug"));
        assertNull(fragment(settings.get()).findPreference("TouchSensitivity"));

        click(settings.get(), "SoundEnabled");
        click(settings.get(), "TouchMode");
        ListView modes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        modes.performItemClick(modes.getChildAt(2), 2, 2);
        pick(settings.get(), "ChangeBackground", "background_blue_felt.png");
        pick(settings.get(), "ChangeCardStyle", "classic.png");
        pick(settings.get(), "ChangeCardBack", "card_back_red_yarn.png");
        click(settings.get(), "RateApp");
        assertTrue(next().getDataString().startsWith("https://play.google.com/store/apps/details"));
        // The latest dialog is kept so the privacy entry can be shown to open a new one within a
        // frame.
        Object dialog = ShadowDialog.getLatestDialog();
        click(settings.get(), "PrivacyOptions");
        GameHost.frames(launcher, 1);
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        // Back, then full teardown, then two frames let the game take up the new settings before
        // the checks.
        settings.get().onBackPressed();
        settings.pause().stop().destroy();
        GameHost.frames(launcher, 2);

        assertFalse(game.soundEnabled);
        assertEquals(InputMode.DRAG_ONLY, game.touchMode);
        assertNotSame(background, game.background);
        assertNotSame(style, SharedAssets.styleAtlas);
        assertNotSame(back, game.cardBackRegion);

        // A fresh launcher must come back with the same choices, with the picked files as full
        // asset paths under shared_assets.
        GameHost.start(null);
        game = GameScreen.current;
        assertFalse(game.soundEnabled);
        assertEquals(InputMode.DRAG_ONLY, game.touchMode);
        assertEquals("shared_assets/backgrounds/background_blue_felt.png", game.backgroundPath);
        assertEquals("shared_assets/card_styles/classic.png", game.cardStyle);
        assertEquals("shared_assets/card_backs/card_back_red_yarn.png", game.cardBack);
    }

    @Test
    public void aRecycledPickerCardKeepsItsImageWhenAnOlderDecodeEndsLate() throws Exception {
        click(openSettings().get(), "ChangeBackground");
        ImagePickerActivity picker = open(ImagePickerActivity.class).get();
        GameHost.frames(launcher, 1);
        CardGridAdapter adapter = (CardGridAdapter) picker.gridView.getAdapter();
        final FileHandle first = adapter.files.get(0);
        // The first file's read waits on this latch, so its decode cannot finish until the test
        // releases it.
        final CountDownLatch late = new CountDownLatch(1);
        adapter.files.set(0, new FileHandle(first.path()) {
            @Override
            public InputStream read() {
                try {
                    late.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return first.read();
            }
        });
        // The cell is laid out at the adapter's cell size before it is reused.
        Point size = adapter.getCellSize();
        View card = adapter.getView(0, null, picker.gridView);
        card.layout(0, 0, size.x, size.y);
        // The card is recycled for the second file while the first one's decode still waits
        assertSame(card, adapter.getView(1, card, picker.gridView));
        // The image sits two levels down: the cell's first child, then that child's first child.
        ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) card).getChildAt(0)).getChildAt(0);
        // Up to 500 rounds of 10 ms, about 5 s, running queued main-looper work until the second
        // file's image is shown.
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Drawable second = image.getDrawable();
        assertNotNull(second);
        // Only now is the first decode let go. Shutting down and awaiting the executor makes sure
        // it has ended, and idling the looper delivers anything it posted.
        late.countDown();
        adapter.executor.shutdown();
        assertTrue(adapter.executor.awaitTermination(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // The first file's late result must not replace the second file's image.
        assertSame(second, image.getDrawable());
    }

    @Test
    public void helpShowsAboutRulesMailLinksAndTutorial() throws InterruptedException {
        ActivityController<SettingsActivity> settings = openSettings();
        click(settings.get(), "Help");
        Activity help = open(HelpActivity.class).get();

        click(help, "About");
        TextView about = open(AboutActivity.class).get().findViewById(Ids.aboutText);
        // The about text is whatever loadAbout returns, and it must not be empty.
        assertEquals(GameScreen.current.loadAbout(), about.getText().toString());
        assertFalse(about.getText().toString().isEmpty());
        click(help, "Rules");
        TextView rules = open(RulesActivity.class).get().findViewById(Ids.rulesText);
        // The rules must mention 13, the pair sum the game plays to.
        assertTrue(rules.getText().toString().contains("13"));

        click(help, "ContactUs");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("mailto:feedback@app.example", next().getDataString());
        click(help, "Twitter");
        assertEquals("https://twitter.com/ExampleGames", next().getDataString());

        click(help, "Tutorial");
        // Choosing the tutorial closes both help and settings at once.
        assertTrue(help.isFinishing() && settings.get().isFinishing());
        // The offer comes 500 ms later, from a timer
        AlertDialog offer = null;
        // Up to 100 polls, 20 ms apart with one frame each, for an alert whose title mentions
        // Tutorial.
        for (int i = 0; i < 100 && offer == null; i++) {
            Thread.sleep(20);
            GameHost.frames(launcher, 1);
            offer = ShadowDialog.getLatestDialog() instanceof AlertDialog && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString().contains("Tutorial")
                    ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
        }
        assertNotNull(offer);
        // Accepting the offer must switch the game into tutorial mode.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.frames(launcher, 3);
        assertTrue(GameScreen.current.isTutorial);
    }

    @Test
    public void debugScreenOpensInDebugModeAndRunsItsActions() {
        // Set before settings opens, so that the Debug entry is in its list.
        AppFacade.debugMode = true;
        ActivityController<SettingsActivity> settings = openSettings();
        click(settings.get(), "Debug");
        Activity debug = open(DebugActivity.class).get();
        PreferenceScreen screen = fragment(debug).getPreferenceScreen();
        // Twelve entries, each tapped once in order with a frame after it so its action runs.
        assertEquals(12, screen.getPreferenceCount());
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            click(debug, screen.getPreference(i).getKey());
            GameHost.frames(launcher, 1);
        }
        // The location entry is opened again and item 1 is chosen, which must store CA-Liberal
        // under Privacy-DebugLocation.
        click(debug, "SetDebugLocation");
        GameHost.frames(launcher, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        GameHost.frames(launcher, 2);
        assertEquals("CA-Liberal", Prefs.getString("Privacy-DebugLocation", ""));
    }

    @Test
    public void touchSensitivityScreenSavesItsValue() {
        // Built directly rather than through settings, and it starts out showing 5.
        ActivityController<TouchSensitivityActivity> screen = Robolectric.buildActivity(TouchSensitivityActivity.class).setup();
        assertEquals("5", ((TextView) screen.get().findViewById(Ids.sensitivityValue)).getText().toString());
        screen.get().seekBar.setProgress(8);
        // Pausing must store the new value 8 in both the game and preferences.
        screen.pause();
        assertEquals(8, GameScreen.current.touchSensitivity);
        assertEquals(8, Prefs.getIntOrDefault("TouchSensitivity", 0));
    }
}
