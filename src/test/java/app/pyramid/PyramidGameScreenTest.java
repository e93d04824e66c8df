package app.pyramid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.brivoria.solitaire.pyramid.AndroidLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.core.Prefs;
import app.solitaire.Card;
import app.solitaire.CardStack;
import app.solitaire.GameApp;
import app.solitaire.GameEvents;
import stubs.GameHost;

/**
 * Plays Pyramid through the started app: taps go through the screen's card listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class PyramidGameScreenTest {

    private AndroidLauncher launcher;
    private PyramidGameScreen game;

    @Before
    public void setUp() {
        // Statics outlive a test: the app must open its own preferences, not an earlier test's
        Prefs.store = null;
        launcher = GameHost.start(null);
        game = PyramidGameScreen.instance;

        // Give the dealt cards the tutorial deal's places and restart that deal. Bottom row:
        // 8S 5H KD 9C 4D QS AH; the 5S above QS and AH; 3C on top of the stock.
        for (final String item : game.tutorialGame.split("c")) {
            final String[] f = item.split("i");
            for (final Card c : game.allCards) {
                if (c.getRank().ordinal() == Integer.parseInt(f[0]) && c.getSuit().ordinal() == Integer.parseInt(f[1])) {
                    c.homeX = Integer.parseInt(f[3]);
                    c.homeY = Integer.parseInt(f[4]);
                }
            }
        }
        game.newGame2(true);
        GameHost.frames(launcher, 2);
    }

    private void tap(final Actor actor) {
        final Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        for (final InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            final InputEvent event = new InputEvent();
            event.setStage(GameApp.stage);
            event.setType(type);
            event.setStageX(p.x);
            event.setStageY(p.y);
            event.setTouchFocus(false); // The stage's own touchUp would drop the focus
            actor.fire(event);
        }
        GameHost.frames(launcher, 2);
    }

    @Test
    public void removesUncoveredPairsAndKingsAndUndoes() {
        assertEquals("8 of Spades", game.piles.get(21).topCard().toString());

        // The 5S is covered by the QS and AH, so it cannot pair with the 8S yet
        tap(game.findCard("5S"));
        assertEquals(0, game.trashPile.cards.size());

        tap(game.findCard("AH"));
        assertEquals(2, game.trashPile.cards.size());
        assertEquals(10, game.score);

        game.hookUp();
        GameHost.frames(launcher, 2);
        assertSame(game.piles.get(26), game.findCard("QS").getPile());
        assertEquals(0, game.score);

        tap(game.findCard("AH"));
        tap(game.findCard("5S"));
        assertTrue(game.piles.get(21).cards.isEmpty());

        // A King goes alone
        tap(game.findCard("KD"));
        assertEquals(5, game.trashPile.cards.size());
        assertEquals(25, game.score);
        assertFalse(game.isGameOver);
    }

    @Test
    public void drawsRecyclesTwiceAndWinsWhenThePyramidIsCleared() {
        for (int pass = 0; pass < 3; pass += 1) {
            while (!game.drawPile.cards.isEmpty()) {
                tap(game.drawPile.topCard());
            }
            assertEquals(24, game.discardPile.cards.size());
            // The last move offered is a recycle (no cards) while one is left
            final ArrayList<CardStack> moves = game.getAvailableMoves();
            assertEquals(pass < 2, moves.get(moves.size() - 1).getCount() == 0);
            tap(game.drawPile);
        }
        // The third recycle is refused
        assertEquals(0, game.drawPile.cards.size());
        assertEquals(0, game.recyclesLeft);

        // Clear all but the KD, then remove it
        for (int i = 0; i < game.pyramidSize; i += 1) {
            if (!game.piles.get(i).cards.isEmpty() && game.piles.get(i).topCard() != game.findCard("KD")) {
                game.moveCard(game.piles.get(i).topCard(), game.trashPile);
            }
        }
        tap(game.findCard("KD"));
        assertTrue(game.isGameOver);
        assertEquals(GameEvents.GameOutcome.WIN, game.endReason);
    }
}
