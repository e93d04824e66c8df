package stubs;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;

import com.brivoria.solitaire.pyramid.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.pyramid.PyramidGameScreen;
import app.solitaire.Card;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app from the launcher intent (or with the intent data given in the
 * system property start.data: a challenge link or a game file) and prints the dealt table.
 * Run it with the command in README.md; its name keeps `mvn test` from running it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		SampleServer.start();
		String data = System.getProperty("start.data", "");
		AndroidLauncher launcher = GameHost.start(data.isEmpty() ? null : Uri.parse(data));
		PyramidGameScreen game = PyramidGameScreen.instance;
		if (!GameHost.isReady()) {
			throw new IllegalStateException("The game did not become ready");
		}
		GameHost.frames(launcher, 60);
		for (int row = 0, pile = 0; row < 7; row++) {
			StringBuilder line = new StringBuilder("row " + (row + 1) + ":");
			for (int i = 0; i <= row; i++, pile++) {
				line.append(' ').append(name(game.piles.get(pile).topCard()));
			}
			System.out.println(line);
		}
		System.out.println("stock: " + game.drawPile.cards.size() + " cards, " + game.recyclesLeft + " recycles left");
		System.out.println("waste: " + (game.discardPile.cards.isEmpty() ? "--" : name(game.discardPile.topCard()))
				+ " (" + game.discardPile.cards.size() + " cards)");
		System.out.println("removed: " + game.trashPile.cards.size() + " cards");
		System.out.println("score " + game.score + ", moves " + game.moves + ", time " + game.elapsedSeconds + "s");
		System.out.println("bottom bar " + (launcher.bottomBar.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
		}
	}

	private static String name(Card card) {
		return card == null ? "--" : card.getRank().getLabel() + card.getSuit().getName().charAt(0);
	}
}
