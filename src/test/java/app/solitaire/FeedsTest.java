package app.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivoria.solitaire.android.HouseAdActivity;
import com.brivoria.solitaire.android.MoreAppsActivity;
import com.brivoria.solitaire.pyramid.AndroidLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.debug.Ids;
import app.debug.ViewIds;
import stubs.GameHost;
import stubs.SampleServer;

/**
 * Jobs 17-19 from the launcher intent, with the sample server standing in for the apps servers.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
	private AndroidLauncher launcher;

	@Before
	public void setUp() throws Exception {
		SampleServer.start();
	}

	/** Runs frames until the condition holds (background downloads take real time). */
	private boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			if (condition.call()) return true;
			GameHost.frames(launcher, 1);
			Thread.sleep(10);
		}
		return false;
	}

	/** The last shown dialog with this title, and how many were shown. */
	private int shown;

	private AlertDialog dialog(String title) {
		AlertDialog found = null;
		shown = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				found = (AlertDialog) d;
				shown++;
			}
		}
		return found;
	}

	/** The next activity the app started that views the given address. */
	private boolean opened(String url) throws Exception {
		return waitFor(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return i != null && Intent.ACTION_VIEW.equals(i.getAction()) && url.equals(String.valueOf(i.getData()));
			}
		});
	}

	@Test
	public void newestMessageForThisVersionShowsOnceAndItsButtonOpens() throws Exception {
		// Not the first start: the first one fetches no messages.
		RuntimeEnvironment.getApplication().getSharedPreferences("PyramidPrefs", 0).edit().putBoolean("IsFirstLoad", false).commit();
		launcher = GameHost.start(null);
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialog("New decks") != null;
			}
		});
		dialog("New decks").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(true, opened("https://apps.example/pyramid/decks"));

		// A later start fetches the feed again: nothing new for this version.
		MessageFetcher.fetchMessages(GameScreen.instance2.messagesUrl);
		for (int i = 0; i < 30; i++) {
			GameHost.frames(launcher, 1);
			Thread.sleep(10);
		}
		dialog("New decks");
		assertEquals(1, shown);
		assertNull(dialog("Welcome"));
		assertNull(dialog("Coming soon"));
	}
}
