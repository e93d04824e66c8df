/*
 * Exercises the message feed, the More Apps list, the house ad and the rating dialog by starting
 * the launcher against SampleServer, which is started before each test. Downloads run in the
 * background, so the helpers keep running frames while polling: waitFor for a condition, dialog
 * for shown alert dialogs with an exact title, opened for a VIEW intent with a given address.
 */
package app.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivoria.solitaire.android.HouseAdActivity;
import com.brivoria.solitaire.android.MoreAppsActivity;
import com.brivoria.solitaire.pyramid.AndroidLauncher;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import app.ads.AdManager;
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
	private boolean waitFor(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of one frame and 10 ms, about five seconds; it returns false instead
		// of failing so callers wrap it in assertTrue.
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
		// The count is reset on each call, so shown reflects only the scan just made and is read
		// after calling dialog.
		shown = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Titles must match exactly, and the last matching dialog is the one returned.
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				found = (AlertDialog) d;
				shown++;
			}
		}
		return found;
	}

	/** The next activity the app started that views the given address. */
	private boolean opened(String url) throws Exception {
		return waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each poll looks at the
				// next one and any intent not matching is dropped.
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
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialog("New decks") != null;
			}
		}));
		dialog("New decks").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(opened("https://apps.example/pyramid/decks"));

		// A later start fetches the feed again: nothing new for this version.
		MessageFetcher.fetchMessages(GameScreen.current.messagesUrl);
		for (int i = 0; i < 30; i++) {
			GameHost.frames(launcher, 1);
			Thread.sleep(10);
		}
		dialog("New decks");
		assertEquals(1, shown);
		assertNull(dialog("Welcome"));
		assertNull(dialog("Coming soon"));
	}

	@Test
	public void moreAppsListsTheServedAppsWithIconsAndATapOpensTheStorePage() throws Exception {
		launcher = GameHost.start(null);
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both served apps are listed and the second one's picture file has been
				// downloaded.
				return MoreApps.items.size() == 2 && MoreApps.getPicFile(MoreApps.items.get(1)).exists();
			}
		}));
		MoreAppsActivity screen = Robolectric.setupActivity(MoreAppsActivity.class);
		ListView list = (ListView) screen.findViewById(Ids.appList);
		// populateItems creates the list's child views so getChildAt can reach them.
		shadowOf(list).populateItems();
		assertEquals("FreeCell Solitaire", ((TextView) list.getChildAt(0).findViewById(ViewIds.appName)).getText().toString());
		assertNotNull(((ImageView) list.getChildAt(1).findViewById(ViewIds.appIcon)).getDrawable());
		shadowOf(list).performItemClick(1);
		assertTrue(opened("https://play.google.com/store/apps/details?id=com.example.tripeaks"));
	}

	@Test
	public void houseAdTakesTheNewGameAdSlotByTheServedConfig() throws Exception {
		File config = File.createTempFile("remote", ".json");
		// The served house_ad_config is a JSON string, not an object, with house_ad_chance 1 and a
		// single weighted entry named TriPeaks.
		Files.write(config.toPath(), "{\"house_ad_config\":\"{\\\"house_ad_chance\\\":1,\\\"house_ad_weights\\\":[{\\\"name\\\":\\\"TriPeaks\\\",\\\"weight\\\":1}]}\"}".getBytes());
		System.setProperty("stubs.remoteconfig.file", config.getPath());
		// Clearing the static config lets the poll below see the one loaded by this start.
		HouseAdLoader.config = null;
		launcher = GameHost.start(null);
		System.clearProperty("stubs.remoteconfig.file");
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return HouseAdLoader.config != null && MoreApps.items.size() == 2 && MoreApps.getHouseAdFile(MoreApps.items.get(1)).exists();
			}
		}));
		// The interstitial timer's tick: an ad slot is due.
		AdManager.getInstance().lastInterstitialTime = 0;
		AdManager.getInstance().tryLoadInterstitial();
		GameScreen.current.newGame(true);
		// The new game starts HouseAdActivity, which is then built from that intent so its image
		// can be tapped.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HouseAdActivity.class.getName(), next.getComponent().getClassName());
		HouseAdActivity ad = Robolectric.buildActivity(HouseAdActivity.class, next).setup().get();
		ImageButton image = (ImageButton) ad.findViewById(Ids.houseAdImage);
		assertNotNull(image.getDrawable());
		image.performClick();
		assertTrue(opened("https://play.google.com/store/apps/details?id=com.example.tripeaks"));
	}

	@Test
	public void ratingDialogAfterTheSetNumberOfLaunchesReportsItsStars() throws Exception {
		final SharedPreferences launches = RuntimeEnvironment.getApplication().getSharedPreferences("stub_five_stars", 0);
		// Worked case: three recorded launches become four after this start, one short of the
		// rating threshold, so no rating dialog is shown.
		launches.edit().putInt("launches", 3).commit();
		System.setProperty("stubs.consent.zone", "NONE");
		launcher = GameHost.start(null);
		System.clearProperty("stubs.consent.zone");
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return launches.getInt("launches", 0) == 4;
			}
		}));
		assertNull(dialog("Rate Pyramid Solitaire"));

		// The fifth launch (AndroidLauncher sets 5).
		launcher.setUpRatingDialog();
		GameHost.frames(launcher, 2);
		AlertDialog rate = dialog("Rate Pyramid Solitaire");
		((RatingBar) shadowOf(rate).getView()).setRating(4);
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameHost.frames(launcher, 1);
		// Passes only if the recorded events text has a rate_app event followed by rating=4.
		assertTrue(String.valueOf(FirebaseAnalytics.getInstance(launcher).events).matches(".*rate_app[^,]* rating=4.*"));
	}
}
