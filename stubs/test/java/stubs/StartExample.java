package stubs;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.solitaire.Card;
import app.solitaire.CardSlot;
import app.solitaire.GameScreen;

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
		GameHost.start(data.isEmpty() ? null : Uri.parse(data));
		GameScreen game = GameScreen.instance2;
		if (game == null || !GameHost.isReady()) {
			throw new IllegalStateException("The game did not become ready");
		}
		for (CardSlot pile : game.piles) {
			StringBuilder line = new StringBuilder(pile.getName() + ":");
			for (Card card : pile.cards) {
				line.append(' ').append(card.isFaceUp() ? card.getRank().getLabel() + card.getSuit().getName().charAt(0) : "##");
			}
			System.out.println(line);
		}
		System.out.println("score " + game.score + ", moves " + game.moves + ", time " + game.elapsedSeconds + "s");
	}
}
