/*
 * Plays Pyramid through a launcher started by GameHost, tapping cards and bottom-bar buttons and
 * running frames so each input is handled. setUp gives every card the home position the tutorial
 * deal string lists and restarts with newGame(true), so each test begins from the same layout.
 * table() reduces the piles, score and move count to one string used to compare states across
 * replays and restarts. The tests cover pair and King removal with scoring and undo, stock
 * recycling, hints, the replay menu, save and resume, the tutorial, and two label checks.
 */
package app.pyramid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.badlogic.gdx.scenes.scene2d.Actor;

import com.brivoria.solitaire.android.HelpActivity;
import com.brivoria.solitaire.android.SettingsActivity;
import com.brivoria.solitaire.pyramid.AndroidLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.solitaire.Card;
import app.solitaire.CardSlot;
import app.solitaire.CardStack;

import app.solitaire.Fonts;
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
        launcher = GameHost.start(null);
        // GameHost.start sets PyramidGameScreen.instance, which every helper and test reads
        // through game.
        game = PyramidGameScreen.instance;

        // Give the dealt cards the tutorial deal's places and restart that deal. Bottom row:
        // 8S 5H KD 9C 4D QS AH; the 5S above QS and AH; 3C on top of the stock.
        for (final String item : game.tutorialGame.split("c")) {
            // Each item split on "i" gives fields: 0 and 1 are matched against rank and suit
            // ordinals, 3 and 4 become the card's home x and y; field 2 is not read, and a
            // non-numeric field throws NumberFormatException.
            final String[] f = item.split("i");
            // Every card is compared, so a card no item matches keeps its previous home position.
            for (final Card c : game.allCards) {
                if (c.getRank().ordinal() == Integer.parseInt(f[0]) && c.getSuit().ordinal() == Integer.parseInt(f[1])) {
                    c.homeX = Integer.parseInt(f[3]);
                    c.homeY = Integer.parseInt(f[4]);
                }
            }
        }
        game.newGame(true);
        // Two frames let the restarted deal be laid out before any test taps it.
        GameHost.frames(launcher, 2);
    }

    private void tap(final Actor actor) {
        GameHost.tap(launcher, actor);
    }

    /** Presses a bottom bar button: 0 undo, 1 replay menu, 2 hint, 3 settings. */
    private void bar(final int button) {
        // Bottom-bar children are taken by index, and two frames run so the press's effect is
        // visible to the assertions.
        launcher.bottomBar.getChildAt(button).performClick();
        GameHost.frames(launcher, 2);
    }

    private AlertDialog dialog(final String title) throws InterruptedException {
        return GameHost.dialog(launcher, title);
    }

    /** Opens a preference screen from its intent and clicks one of its entries. */
    private Activity click(final Class<? extends Activity> screen, final android.content.Intent intent, final String key) {
        final Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The screen's PreferenceFragment sits under android.R.id.content; the entry is clicked
        // through its listener, as a tap would.
        final Preference p = ((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        return activity;
    }

    private String table() {
        final StringBuilder b = new StringBuilder();
        for (final CardSlot p : game.piles) {
            // Piles are encoded in list order and separated by '|', followed by score and moves,
            // so equal strings mean the same cards in every pile and the same counters.
            b.append(game.encodeCards(p.cards)).append('|');
        }
        return b + " " + game.score + " " + game.moves;
    }

    @Test
    public void removesUncoveredPairsAndKingsAndUndoes() {
        // Pile 21 holds the 8S, the first card of the bottom row in the setUp deal.
        assertEquals("8 of Spades", game.piles.get(21).topCard().toString());

        // The 5S is covered by the QS and AH, so it cannot pair with the 8S yet
        tap(game.findCard("5S"));
        assertEquals(0, game.trashPile.cards.size());

        // Tapping the AH removes it with the QS: two cards go to the trash and the score becomes
        // 10 for one pair.
        tap(game.findCard("AH"));
        assertEquals(2, game.trashPile.cards.size());
        assertEquals(10, game.score);

        // After hookUp and two frames the QS is back on pile 26 and the score is 0, so the removal
        // was taken back.
        game.hookUp();
        GameHost.frames(launcher, 2);
        assertSame(game.piles.get(26), game.findCard("QS").getPile());
        assertEquals(0, game.score);

        // Worked case: AH with QS again gives 10, then the uncovered 5S with the 8S gives 20 and
        // empties pile 21; the KD below adds 5, giving 25 with five cards in the trash.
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
        // Three passes each draw all 24 stock cards onto the discard pile and then tap the empty
        // stock.
        for (int pass = 0; pass < 3; pass += 1) {
            while (!game.drawPile.cards.isEmpty()) {
                tap(game.drawPile.topCard());
            }
            assertEquals(24, game.discardPile.cards.size());
            // The last move offered is a recycle (no cards) while one is left
            final ArrayList<CardStack> moves = game.getAvailableMoves();
            // For passes 0 and 1 the last offered move has no cards, a recycle; on pass 2 it does
            // not, since both recycles are used.
            assertEquals(pass < 2, moves.get(moves.size() - 1).getCount() == 0);
            tap(game.drawPile);
        }
        // The third recycle is refused
        assertEquals(0, game.drawPile.cards.size());
        assertEquals(0, game.recyclesLeft);

        // Clear all but the KD, then remove it
        for (int i = 0; i < game.pyramidSize; i += 1) {
            // moveCard sends each top card straight to the trash without pairing rules, leaving
            // only the KD on the pyramid.
            if (!game.piles.get(i).cards.isEmpty() && game.piles.get(i).topCard() != game.findCard("KD")) {
                game.moveCard(game.piles.get(i).topCard(), game.trashPile);
            }
        }
        tap(game.findCard("KD"));
        assertTrue(game.isGameOver);
        assertEquals(GameEvents.GameOutcome.WIN, game.endReason);
    }

    @Test
    public void bottomBarUndoesADrawAndHints() {
        tap(game.findCard("3C"));
        // Drawing puts the 3C on the discard pile; undo returns it to the stock face down.
        assertSame(game.discardPile, game.findCard("3C").getPile());
        bar(0);
        assertSame(game.drawPile, game.findCard("3C").getPile());
        assertFalse(game.findCard("3C").isFaceUp());

        // The first move offered (8S and 5H) pulses
        bar(2);
        // One hint press increments the hint counter once and attaches actions to the 5H, while
        // the KD, not in the first move, gets none.
        assertEquals(1, game.hints);
        assertTrue(game.findCard("5H").getActions().size > 0);
        assertEquals(0, game.findCard("KD").getActions().size);
    }

    @Test
    public void replayMenuRestartsTheDealOrDealsANewOne() throws InterruptedException {
        // Snapshot of the fresh deal, taken before the KD and 3C moves change it.
        final String deal = table();
        tap(game.findCard("KD"));
        tap(game.findCard("3C"));
        bar(1);
        // Menu item 1 restarts the same deal, so the table matches the snapshot again.
        shadowOf(dialog("Game Menu")).clickOnItem(1);
        GameHost.frames(launcher, 2);
        assertEquals(deal, table());

        bar(1);
        // Menu item 0 deals a new game: the table differs and the stock is back to 24 cards.
        shadowOf(dialog("Game Menu")).clickOnItem(0);
        GameHost.frames(launcher, 2);
        assertNotEquals(deal, table());
        assertEquals(24, game.drawPile.cards.size());
    }

    @Test
    public void everyMoveIsSavedAndResumedAfterARestart() {
        tap(game.findCard("KD"));
        tap(game.findCard("3C"));
        final String saved = table();
        // A second start replaces the launcher and screen instance; the table it restores must
        // equal the one after the two moves.
        launcher = GameHost.start(null);
        game = PyramidGameScreen.instance;
        assertEquals(saved, table());
    }

    @Test
    public void tutorialIsOfferedStartedFromHelpAndSkipped() throws InterruptedException {
        // The first start offers the tutorial; declining it lets the test reach it later through
        // settings and help.
        dialog("Tutorial?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        bar(3);
        // Settings opens from the launcher's next started activity, and Help from the settings
        // screen's next one.
        final Activity settings = click(SettingsActivity.class, shadowOf(launcher).getNextStartedActivity(), "Help");
        click(HelpActivity.class, shadowOf(settings).getNextStartedActivity(), "Tutorial");
        dialog("Begin Tutorial?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.frames(launcher, 2);
        assertTrue(game.isTutorial);

        // The first step allows only the 5H onto the 8S
        tap(game.findCard("KD"));
        assertEquals(0, game.trashPile.cards.size());
        tap(game.findCard("5H"));
        assertEquals(2, game.trashPile.cards.size());

        tap(game.tutorialHint);
        dialog("Skip Tutorial?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to 100 frames, 10 ms apart, for the skip to take effect and end the tutorial.
        for (int i = 0; i < 100 && game.isTutorial; i += 1) {
            GameHost.frames(launcher, 1);
            Thread.sleep(10);
        }
        // Free play: the AH pairs with the QS, outside the skipped steps
        tap(game.findCard("AH"));
        // Four cards in the trash: the 5H and 8S from the tutorial step plus the AH and QS pair.
        assertEquals(4, game.trashPile.cards.size());
    }

    @Test
    public void stockCountShowsOverItsShadow() {
        // The shadow shares the stock's container and sits below the count label in z order, so
        // the label is drawn over it.
        assertSame(game.drawPile.container, game.drawPile.shadow.getParent());
        assertTrue(game.drawPile.shadow.getZIndex() < game.drawPile.countLabel.getZIndex());
    }

    @Test
    public void labelsKeepTheFontsTheyWereMadeWith() {
        // Each label keeps the exact font object it was created with.
        assertSame(Fonts.fontMedium, game.movesValue.getStyle().font);
        assertSame(Fonts.fontLarge, game.drawPile.countLabel.getStyle().font);
    }
}
