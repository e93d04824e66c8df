/*
 * Checks three pile rules of the solitaire core under Robolectric: a rank-sum-13 slot, a pyramid
 * pile that refuses a drop while another pile overlaps it, and a save and load round trip of
 * cards, face states and pile links. setUp points libGDX files and Prefs at the test application.
 * It then builds a fresh CoreScreen and installs it as GameScreen.current before each test. cardIn
 * keeps a slot's card list and each card's pile link in step.
 */
package app.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.AppFacade;
import app.core.Platform;
import app.core.Prefs;
import app.platform.PreferencesWrapper;

/**
 * The pile rules Pyramid rests on, through the game core's own slots and saved-game code.
 */
@RunWith(RobolectricTestRunner.class)
public class PileRulesTest {

    private GameScreen screen;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Gdx.files = new DefaultAndroidFiles(context.getAssets(), (android.content.ContextWrapper) context, false);
        // Prefs is backed by a real SharedPreferences store named "test" in private mode (0), so
        // values written during a test can be read back within it.
        Prefs.init(new PreferencesWrapper(new AndroidPreferences(context.getSharedPreferences("test", 0))));
        // ScalableTable reads the screen size from the platform.
        AppFacade.platform = new Platform() {
            public void copyToClipboard(String text) { }
            public void openURI(String uri) { }
            public float getScreenWidth() { return 0; }
            public float getScreenHeight() { return 0; }
        };
        GameApp.uiView = new ScalableTable(null);
        screen = new CoreScreen();
        // The drop test registers its piles on this screen before calling canAccept, so this
        // screen has to be the current one.
        GameScreen.current = screen;
    }

    /**
     * Adds the card to the end of the slot's list and links the card back to the slot. describe
     * checks that both links agree, and the returned card lets callers flip it.
     */
    private static Card cardIn(CardSlot slot, Card.Rank rank, Card.Suit suit) {
        Card card = new Card(rank, suit);
        slot.cards.add(card);
        card.setPile(slot);
        return card;
    }

    @Test
    public void pairSummingTo13IsAcceptedAndAnotherRefused() {
        // Only the target's RANK_SUM_13 rule is asked: SIX + SEVEN = 13 is accepted, and SIX +
        // EIGHT = 14 is refused.
        CardSlot target = new CardSlot(null, CardSlot.StackLayout.OVERLAY, SlotRules.RANK_SUM_13, "P1");
        CardSlot source = new CardSlot(null, CardSlot.StackLayout.OVERLAY, SlotRules.RANK_SUM_13, "P2");
        cardIn(target, Card.Rank.SIX, Card.Suit.HEARTS);
        Card seven = cardIn(source, Card.Rank.SEVEN, Card.Suit.CLUBS);
        Card eight = cardIn(source, Card.Rank.EIGHT, Card.Suit.SPADES);

        assertTrue(target.canPlaceCard(seven));
        assertFalse(target.canPlaceCard(eight));
    }

    @Test
    public void coveredPyramidPileRefusesDrop() {
        // Two rows of the pyramid: the lower card overlaps the bottom of the upper one.
        ColumnPile upper = new ColumnPile(null, CardSlot.StackLayout.OVERLAY, 0, "ROW1");
        ColumnPile lower = new ColumnPile(null, CardSlot.StackLayout.OVERLAY, 0, "ROW2");
        // Bounds are x, y, width, height, so upper spans y 200 to 350 and lower y 120 to 270. They
        // overlap over x 100 to 150 and y 200 to 270.
        upper.setBounds(100, 200, 100, 150);
        lower.setBounds(50, 120, 100, 150);
        // Both piles have drops switched off, yet lower is still expected to accept, so the
        // refusal of upper is expected to come from its being covered.
        upper.setAllowDrop(false);
        lower.setAllowDrop(false);
        cardIn(upper, Card.Rank.SIX, Card.Suit.HEARTS);
        cardIn(lower, Card.Rank.TWO, Card.Suit.CLUBS);
        screen.piles.add(upper);
        screen.piles.add(lower);
        // The SEVEN would pair with upper's SIX to make 13, so the rank sum gives no reason to
        // refuse it on upper.
        CardStack drop = new CardStack(new Card(Card.Rank.SEVEN, Card.Suit.SPADES));

        assertFalse(upper.canAccept(drop));
        assertTrue(lower.canAccept(drop));
    }

    @Test
    public void savedGameReadsBackSameCardsInSamePiles() {
        BitmapFont font = new BitmapFont(new BitmapFont.BitmapFontData(), new TextureRegion(), false);
        Label.LabelStyle style = new Label.LabelStyle(font, Color.WHITE);
        screen.scoreValue = new Label("", style);
        screen.movesValue = new Label("", style);
        screen.timeValue = new Label("", style);
        CardSlot draw = new CardSlot(null, CardSlot.StackLayout.OVERLAY, "DRAW");
        CardSlot empty = new CardSlot(null, CardSlot.StackLayout.OVERLAY, "DISCARD");
        CardSlot row = new CardSlot(null, CardSlot.StackLayout.OVERLAY, "ROW1");
        cardIn(draw, Card.Rank.KING, Card.Suit.DIAMONDS).setFaceUp(false);
        cardIn(draw, Card.Rank.ACE, Card.Suit.SPADES).setFaceUp(false);
        cardIn(row, Card.Rank.TEN, Card.Suit.HEARTS);
        screen.piles.add(draw);
        screen.piles.add(empty);
        screen.piles.add(row);
        String before = describe(screen.piles);

        // Every pile is emptied after saving, so only loadSavedGame can put the cards back.
        screen.saveGame();
        for (CardSlot pile : screen.piles) {
            pile.cards.clear();
        }

        // loadSavedGame must report success, the snapshot must then match exactly, and allCards
        // must count the three saved cards.
        assertTrue(screen.loadSavedGame());
        assertEquals(before, describe(screen.piles));
        assertEquals(3, screen.allCards.size());
    }

    /**
     * For each pile, writes its name and a colon. For each card it writes the card's text, + for
     * face up or - for face down, and whether the card links back to this pile. A bar closes each
     * pile, so the empty pile gives "DISCARD:|".
     */
    private static String describe(ArrayList<CardSlot> piles) {
        StringBuilder text = new StringBuilder();
        for (CardSlot pile : piles) {
            text.append(pile.getName()).append(':');
            for (Card card : pile.cards) {
                text.append(card).append(card.isFaceUp() ? "+" : "-").append(card.getPile() == pile).append(',');
            }
            text.append('|');
        }
        return text.toString();
    }

    /** The rules this test needs live in GameScreen and CardSlot; the game's own hooks do nothing here. */
    static class CoreScreen extends GameScreen {
        CoreScreen() { super(true); }
        /**
         * Every registered pile is a drag target, while canDrop refuses all drops and the other
         * hooks do nothing or return empty values.
         */
        public ArrayList<CardSlot> getDragTargets() { return piles; }
        public boolean canDrop(CardStack cards, CardSlot destination) { return false; }
        public void applyDrop(CardStack cards, CardSlot destination) { }
        public void afterMove() { }
        public void recordMove(Card card, CardSlot fromPile, CardSlot toPile) { }
        public void checkAutoFinish() { }
        public String encodeExport(String text) { return text; }
        public String checksum(String rawText, HashMap<String, String> params) { return ""; }
        public void applyImportedHeader(String[] fields) { }
        public String buildStatsText() { return ""; }
        public String getStoreName() { return ""; }
        public ArrayList<CardStack> getAvailableMoves() { return new ArrayList<CardStack>(); }
        public void updateState() { }
        public void openUpdateStore() { }
        public void setupGame() { }
        public void onAllLoaded() { }
    }
}
