/*
 * Drives the running Pyramid launcher under Robolectric through the share and challenge flows
 * after a win, and through opening a challenge link or an exported game file. GameHost starts a
 * launcher, optionally with an incoming Uri, advances frames and fetches dialogs by title. The
 * friend's side is played by starting a second launcher with the link or file. winAndShare plays
 * the deal to a win and picks a share entry. deal() snapshots every card's deal position so an
 * import can be shown to reproduce the same deal.
 */
package app.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;

import com.badlogic.gdx.scenes.scene2d.Actor;

import com.brivoria.solitaire.pyramid.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import ads.appodeal.AppodealAdManager;
import app.core.Prefs;
import app.debug.Ids;
import app.launcher.GdxAndroidLauncher;
import app.platform.GameFiles;
import app.pyramid.PyramidGameScreen;
import stubs.GameHost;

/**
 * After a win: share the stats, challenge a friend (name, export file, link); open the link or
 * a game file; the link, name and file header rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareChallengeTest {
	private AndroidLauncher launcher;

	private void tap(final Actor actor) {
		GameHost.tap(launcher, actor);
	}

	/** Clears the pyramid but for the KD, removes it, and picks the given share menu entry. */
	private Intent winAndShare(final int item) throws InterruptedException {
		final PyramidGameScreen game = PyramidGameScreen.instance;
		final Card king = game.findCard("KD");
		// One pass over the first pyramidSize piles takes at most the top card of each, and a pile
		// whose top is the KD is skipped.
		for (int i = 0; i < game.pyramidSize; i += 1) {
			if (!game.piles.get(i).cards.isEmpty() && game.piles.get(i).topCard() != king) {
				game.moveCard(game.piles.get(i).topCard(), game.trashPile);
			}
		}
		// If the KD was dealt to the draw pile it goes onto pile 0, so that tapping it is the
		// winning move.
		if (king.getPile() == game.drawPile) {
			game.moveCard(king, game.piles.get(0));
		}
		tap(king);
		assertTrue(game.isGameOver);
		// The result popup follows after half a second
		for (int i = 0; i < 500 && launcher.menuPopup == null; i += 1) {
			Thread.sleep(5);
			GameHost.frames(launcher, 1);
		}
		launcher.menuPopup.getContentView().findViewById(Ids.challengeOthersButton).performClick();
		GameHost.frames(launcher, 2);
		shadowOf(waitForDialog("Share Stats")).clickOnItem(item);
		GameHost.frames(launcher, 2);
		// Gives null when the chosen entry opens a prompt instead of an activity, as the challenge
		// entry does.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private AlertDialog waitForDialog(final String title) throws InterruptedException {
		return GameHost.dialog(launcher, title);
	}

	/** Types a name into the name prompt and confirms it. */
	private void enterName(final String name) throws InterruptedException {
		final AlertDialog prompt = waitForDialog("Enter Your Name");
		((EditText) shadowOf(prompt).getView()).setText(name);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameHost.frames(launcher, 3);
	}

	@Test
	public void sharesStatsAndRecordsTheChosenApp() throws Exception {
		launcher = GameHost.start(null);
		final Intent chooser = winAndShare(0);
		// The chooser wraps the plain share intent, whose text opens with the current score.
		final Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("I scored " + GameScreen.current.score + " points"));

		// The chooser reports the picked app, then the result arrives
		final IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
		// Firing the chooser's result sender with a chosen component plays the report of the
		// picked app.
		sender.sendIntent(launcher, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.example.chat", "com.example.chat.Send")), null, null);
		GameHost.frames(launcher, 1);
		assertEquals("com.example.chat", GdxAndroidLauncher.lastShareTarget.getPackageName());
		// The activity result arrives next, after which the pending ad strategy must be
		// SHARE_STATS.
		shadowOf(launcher).receiveResult(chooser, Activity.RESULT_OK, null);
		assertEquals(GameEvent.SHARE_STATS, AppodealAdManager.instance.pendingStrategy);
	}
	@Test
	public void challengesAFriendByLinkAndImportsTheLink() throws Exception {
		launcher = GameHost.start(null);
		final String deal = deal();
		assertNull(winAndShare(1));
		final int score = GameScreen.current.score;
		enterName("Ann");
		// The export header starts with the score and a backquote, the header's field separator.
		assertTrue(GameFiles.readFileText("exports/challenge_game.pyramid").startsWith(score + "`"));
		final Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final String link = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(link, link.startsWith("https://deal.pyramid.example/"));

		// The friend opens the link
		launcher = GameHost.start(Uri.parse(link));
		// The friend's stats dialog must name the challenger and the score, and the deal must
		// equal the one dealt before the win.
		final String stats = shadowOf(waitForDialog("Challenge Game")).getMessage().toString();
		assertTrue(stats, stats.startsWith("Challenger: Ann\nScore: " + score + "\n"));
		assertEquals(deal, deal());
	}

	@Test
	public void importsAGameFileByFileAndContentUri() throws Exception {
		launcher = GameHost.start(null);
		final String deal = deal();
		GameScreen.current.saveGame();
		GameScreen.current.exportGame();
		final File file = new File(launcher.getFilesDir(), "exports/challenge_game.pyramid");

		launcher = GameHost.start(Uri.fromFile(file));
		final AlertDialog stats = waitForDialog("Challenge Game");
		// No name has been entered in this test, so the challenger shows as Unknown.
		assertTrue(shadowOf(stats).getMessage().toString().startsWith("Challenger: Unknown\n"));
		stats.dismiss();
		assertEquals(deal, deal());

		// From another app's provider: the name comes from the provider, the bytes from the stream
		final Uri uri = Uri.parse("content://com.example.mail/attachment/7");
		// The fake cursor returns "deal.pyramid" for any column, and this becomes the file name of
		// the cached copy.
		shadowOf(launcher.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String columnName) {
				return 0;
			}

			@Override
			public String getString(int columnIndex) {
				return "deal.pyramid";
			}

			@Override
			public void close() {
			}
		});
		shadowOf(launcher.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
		launcher = GameHost.start(uri);
		waitForDialog("Challenge Game");
		// The stream's bytes are copied into the cache directory under that name before the
		// import.
		assertTrue(new File(launcher.getCacheDir(), "deal.pyramid").exists());
		assertEquals(deal, deal());
	}

	@Test
	public void linkCarriesTheStatsAndNameAndChecksItsVersion() throws Exception {
		launcher = GameHost.start(null);
		final GameScreen game = GameScreen.current;
		game.score = 120;
		game.moves = 45;
		game.elapsedSeconds = 300;
		// The name's three delimiter characters are dropped, so "A`n#n~" becomes Ann. The header
		// then reads 120`45`300`Ann#: score, moves, seconds and name.
		final String url = game.buildChallengeUrl("A`n#n~");
		game.convertLink(url);
		assertTrue(GameFiles.readFileText(game.importPath).startsWith("120`45`300`Ann#"));

		// A link without a version is refused and leaves the game as it is
		game.importChallengeLink(url.replace("&version=2", ""));
		waitForDialog("Link Error");
		assertFalse(game.hasImportedGame);

		// A newer version asks for an update and is not imported
		game.importChallengeLink(url.replace("version=2", "version=3"));
		waitForDialog("Incompatible App Version");
		assertFalse(game.hasImportedGame);
	}

	@Test
	public void nameRulesAndCorruptHeader() throws Exception {
		launcher = GameHost.start(null);
		final GameScreen game = GameScreen.current;
		game.saveGame();
		game.exportGame();

		// Over 25 characters: refused, nothing saved or shared
		game.promptChallengerName();
		// 26 letters, one more than the 25-character limit.
		enterName("abcdefghijklmnopqrstuvwxyz");
		waitForDialog("Invalid Name");
		assertEquals("", Prefs.getString(game.myChallengerNameKey, ""));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Only delimiters: empty once they are stripped, so "Unknown"
		game.promptChallengerName();
		// All three characters are delimiters, so the stripped name is empty and is stored as
		// Unknown. The export is still written and shared.
		enterName("`#~");
		assertEquals("Unknown", Prefs.getString(game.myChallengerNameKey, ""));
		assertTrue(GameFiles.readFileText("exports/challenge_game.pyramid").contains("`Unknown#"));
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// A negative score in the header makes the file corrupt: the saved game is dealt instead
		GameFiles.writeTextFile("-5`3`60`Bo#" + game.encodeCards(game.allCards), "bad.pyramid");
		game.importSavedFile(GameFiles.localFile("bad.pyramid"));
		waitForDialog("Corrupt Game File");
		assertFalse(game.hasImportedGame);
		assertEquals(52, game.allCards.size());
	}

	/** Each card's deal position. */
	private static String deal() {
		final StringBuilder s = new StringBuilder();
		for (final Card c : GameScreen.current.allCards) {
			s.append(c).append(c.homeY).append(':').append(c.homeX).append(' ');
		}
		return s.toString();
	}
}
