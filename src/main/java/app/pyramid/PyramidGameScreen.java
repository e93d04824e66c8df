package app.pyramid;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.core.AppFacade;
import app.core.Prefs;
import app.solitaire.Card;
import app.solitaire.TutorialStep;
import app.solitaire.CardMove;
import app.solitaire.CardSlot;
import app.solitaire.CardStack;
import app.solitaire.ColumnPile;
import app.solitaire.Fonts;
import app.solitaire.MessageFetcher;
import app.solitaire.GameScreen;
import app.solitaire.PileBadge;
import app.solitaire.PlatformBridge;
import app.solitaire.ScalableTable;
import app.solitaire.SlotRules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Pyramid solitaire: 28 cards in 7 rows, a stock and a waste. Two uncovered cards whose ranks sum
 * to 13 are removed together and a King alone. The waste may be turned back into the stock twice.
 */
public class PyramidGameScreen extends GameScreen {
    public static PyramidGameScreen instance;

    public final int pyramidSize = 28;
    public final int maxRecycles = 2; // One recycle_card_area-N region for each count left
    public final int pointsPerCard = 5;
    public final String savedRecyclesKey = "SavedRecycles";

    public PileBadge drawPile; // Stock
    public CardSlot discardPile; // Waste
    public CardSlot trashPile; // Removed cards
    public int recyclesLeft = maxRecycles;

    // Each move is the list of card moves it made, so undo can replay them backwards
    public ArrayList<ArrayList<CardMove>> history = new ArrayList<>();
    public ArrayList<CardMove> currentMove = new ArrayList<>();

    /**
     * The tutorial deal in the saved-game card format: the pyramid row by row, then the stock from
     * the bottom up. homeY is the pile and homeX the place in it, as in a fresh deal.
     */
    public final String tutorialGame = ""
            + "6i0i1i0i0c1i1i1i0i1c10i2i1i0i2c5i3i1i0i3c9i0i1i0i4c2i2i1i0i5c11i1i1i0i6c"
            + "4i0i1i0i7c8i2i1i0i8c6i3i1i0i9c3i3i1i0i10c10i0i1i0i11c1i2i1i0i12c7i0i1i0i13c"
            + "5i1i1i0i14c1i0i1i0i15c6i1i1i0i16c9i2i1i0i17c10i3i1i0i18c5i2i1i0i19c4i3i1i0i20c"
            + "7i3i1i0i21c4i2i1i0i22c12i1i1i0i23c8i0i1i0i24c3i1i1i0i25c11i3i1i0i26c0i2i1i0i27c"
            + "0i0i0i0i28c3i0i0i1i28c5i0i0i2i28c11i0i0i3i28c12i0i0i4i28c0i1i0i5i28c2i1i0i6i28c"
            + "4i1i0i7i28c7i1i0i8i28c8i1i0i9i28c9i1i0i10i28c10i1i0i11i28c3i2i0i12i28c"
            + "6i2i0i13i28c7i2i0i14i28c11i2i0i15i28c12i2i0i16i28c0i3i0i17i28c1i3i0i18i28c"
            + "2i3i0i19i28c8i3i0i20i28c9i3i0i21i28c12i3i0i22i28c2i0i0i23i28";

    public PyramidGameScreen(boolean portrait) {
        super(portrait);

        instance = this;
        current = this;

        appName = "Pyramid";
        fileExtension = ".pyramid";
        messagesUrl = MessageFetcher.messagesHost + "messages/" + appName + "/messages.txt";
        importPath = "imported_game" + fileExtension;
        exportFileName = "challenge_game" + fileExtension;
        shareUrl = "com.brivoria.solitaire.pyramid.remove_ads";

        buildShareUrl();
    }

    @Override
    public String getTitle() {
        return "PyramidPrefs";
    }

    public String getShareMessage() {
        return "Play my deal of " + appName + " Solitaire and try to beat my score!";
    }

    @Override
    public void setupGame() {
        // The table and piles need the skin, fonts and regions, which are loaded by now

        uiView = new ScalableTable(skin);
        uiView.setFillParent(true);
        stage.addActor(uiView);

        for (int i = 0; i < pyramidSize; i += 1) {
            final ColumnPile pile = new ColumnPile(CardSlot.invisibleDrawable(), CardSlot.StackLayout.OVERLAY, SlotRules.RANK_SUM_13, "PYRAMID" + i);
            pile.setAllowDrop(false); // Takes a card only while uncovered
            piles.add(pile);
        }

        drawPile = new PileBadge(CardSlot.recycleAreaDrawable(maxRecycles), CardSlot.StackLayout.OVERLAY, "DRAW");
        discardPile = new CardSlot(CardSlot.cardAreaDrawable(), CardSlot.StackLayout.OVERLAY, SlotRules.FROM_DRAW_PILE | SlotRules.RANK_SUM_13, "DISCARD");
        trashPile = new CardSlot(CardSlot.cardAreaDrawable(), CardSlot.StackLayout.OVERLAY, "TRASH");
        trashPile.setCanMove(false);

        // A tap on the empty stock turns the waste over
        drawPile.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                recycle();
            }
        });

        piles.add(drawPile);
        piles.add(discardPile);
        piles.add(trashPile);

        for (final CardSlot pile : piles) {
            uiView.addActor(pile);
        }

        addStageListener();

        super.setupGame();
    }

    /**
     * Deals imported > tutorial > saved > new game. force deals the current cards again.
     */
    @Override
    public void newGame(boolean force) {
        if (statsTable != null) {
            statsTable.remove();
        }

        for (final Card c : allCards) {
            c.clearActions();
            c.remove();
        }

        super.newGame(force);

        history.clear();
        currentMove.clear();
        recyclesLeft = maxRecycles;
        resumeTimer = false;

        if (hasImportedGame && loadImportedGame()) {
            dealFromHome();

            if (isImportMode) {
                showChallengeStats();
            }
        } else if (isTutorial && loadTutorialGame(tutorialGame)) {
            for (final Card c : allCards) {
                addCardListener(c);
            }

            dealFromHome();
        } else if (!force && loadSavedGame()) {
            recyclesLeft = Prefs.getIntOrDefault(savedRecyclesKey, maxRecycles);
            resumeTimer = true;
        } else {
            if (!force || allCards.isEmpty()) {
                shuffleDeck();
            }

            dealFromHome();
        }

        isLoaded = true;
        updateState();

        if (isTutorial) {
            buildTutorial();
        }

        onShowScreen(false);

        if (isTutorial) {
            startTutorial();
        }

        scheduleCheck(0.5f);
    }

    /**
     * Makes a shuffled deck: the first 28 cards go to the pyramid, the rest to the stock.
     */
    public void shuffleDeck() {
        allCards.clear();

        for (final Card.Suit s : Card.Suit.values()) {
            for (final Card.Rank r : Card.Rank.values()) {
                if (s != Card.Suit.ANY && r != Card.Rank.ANY) {
                    final Card c = new Card(r, s);
                    addCardListener(c);
                    allCards.add(c);
                }
            }
        }

        Collections.shuffle(allCards);

        for (int i = 0; i < allCards.size(); i += 1) {
            allCards.get(i).homeY = Math.min(i, pyramidSize);
            allCards.get(i).homeX = Math.max(i - pyramidSize, 0);
        }
    }

    /**
     * Puts every card on its deal position: homeY is the pile (the pyramid piles, then the stock)
     * and homeX its place in that pile. Stock cards lie face down.
     */
    public void dealFromHome() {
        for (final CardSlot p : piles) {
            p.cards.clear();
        }

        final ArrayList<Card> deck = new ArrayList<Card>(allCards);

        Collections.sort(deck, new Comparator<Card>() {
            @Override
            public int compare(Card card1, Card card2) {
                return Integer.valueOf(card1.homeY * 1024 + card1.homeX).compareTo(card2.homeY * 1024 + card2.homeX);
            }
        });

        for (final Card c : deck) {
            final CardSlot pile = piles.get(c.homeY);
            pile.cards.add(c);
            c.setPile(pile);
            c.setFaceUp(pile != drawPile);
        }
    }

    public void buildTutorial() {
        tutorialSteps = new ArrayList<TutorialStep>();
        tutorialSteps.add(new TutorialStep("Remove two uncovered cards whose values add up to 13. Tap the 5 to pair it with the 8.", "8S", "5H"));
        tutorialSteps.add(new TutorialStep("A King is worth 13 on its own. Tap the King to remove it.", trashPile, "KD"));
        tutorialSteps.add(new TutorialStep("A Queen is 12 and an Ace is 1. Tap the Ace to pair it with the Queen.", "QS", "AH"));
        tutorialSteps.add(new TutorialStep("Tap the 4 to pair it with the 9.", "9C", "4D"));
        tutorialSteps.add(new TutorialStep("Tap the stock to turn its top card onto the waste.", discardPile, "3C"));
        tutorialSteps.add(new TutorialStep("The top waste card can be paired too. Tap the 3 to pair it with the 10.", "TH", "3C"));

        // Skip button, made anew for each tutorial deal
        if (tutorialHint != null) {
            tutorialHint.remove();
        }
        tutorialHint = Fonts.createMediumLabel("Skip", true);
        tutorialHint.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                confirmSkipTutorial();
            }
        });
    }

    @Override
    public void refreshLayout() {
        if (drawPile == null || statsTable == null) {
            return;
        }

        final Vector2 size = getWindowSize();

        uiView.addActor(statsTable);
        statsTable.setSize(size.x, statsTable.getPrefHeight());
        statsTable.setPosition(0, size.y - statsTable.getHeight());

        // Room for the bottom bar, and for the tutorial message at the bottom
        final float bottom = size.y * 0.08f + (isTutorial ? computeHeaderHeight() : 0);
        final float top = size.y - statsTable.getHeight();

        // The pyramid is 1 + 6 * 0.55 card heights, the stock row one more below it
        final float width = Math.min(size.x / 7.8f, (top - bottom) / 5.8f / 1.4f);
        final float height = width * 1.4f;
        final float step = width * 1.1f;
        // Over half a card, so a card is covered only by the two cards of the next row
        final float rowStep = height * 0.55f;

        int index = 0;

        for (int row = 0; row < 7; row += 1) {
            for (int col = 0; col <= row; col += 1) {
                piles.get(index).setBounds(size.x / 2 - (row + 1) * step / 2 + col * step + (step - width) / 2, top - height * 1.1f - row * rowStep, width, height);
                index += 1;
            }
        }

        final float stockY = top - height * 1.1f - 6 * rowStep - height * 1.3f;
        drawPile.setBounds(size.x / 2 - step - width / 2, stockY, width, height);
        discardPile.setBounds(size.x / 2 - width / 2, stockY, width, height);
        trashPile.setBounds(size.x / 2 + 3 * step - width / 2, stockY, width, height);

        for (final CardSlot pile : piles) {
            pile.arrangeCards();
        }

        drawPile.updateCount();

        if (tutorialHint != null) {
            if (isTutorial) {
                uiView.addActor(tutorialHint);
                tutorialHint.setPosition(size.x - tutorialHint.getPrefWidth() - Fonts.getLargeSize(), statsTable.getY() - tutorialHint.getPrefHeight());
            } else {
                tutorialHint.remove();
            }
        }
    }

    /**
     * Returns a stack of the given cards that keeps their z order.
     */
    public CardStack stackOf(final Card... cards) {
        final CardStack stack = new CardStack();

        for (final Card c : cards) {
            stack.addCard(c, true);
        }

        return stack;
    }

    /**
     * Moves one card to a pile and records it for undo. Only stock cards lie face down.
     */
    public void moveCard(final Card card, final CardSlot to) {
        currentMove.add(new CardMove(card, card.getPile(), to));

        final CardStack stack = new CardStack();
        stack.addCard(card, false);
        to.addStack(stack);

        card.setFaceUp(to != drawPile);
    }

    @Override
    public ArrayList<CardSlot> getDragTargets() {
        return piles;
    }

    /**
     * One card only. A stock card goes to the waste; with no destination or the removed pile, a
     * King goes alone; otherwise the destination's top card must make 13 with it. Pyramid cards
     * must be uncovered, apart from each other.
     */
    @Override
    public boolean canDrop(CardStack cards, CardSlot destination) {
        if (cards.getCount() != 1) {
            return false;
        }

        final Card card = cards.getCards().get(0);
        final CardSlot from = card.getPile();

        if (from == drawPile) {
            return destination == discardPile;
        }

        if (from == trashPile) {
            return false;
        }

        if (destination == null || destination == trashPile) {
            return card.getRank() == Card.Rank.KING && from.canAccept(cards);
        }

        if (destination == drawPile || destination.cards.isEmpty()) {
            return false;
        }

        final Card other = destination.topCard();

        return destination.isRankSum13(card, other) && from.canAccept(stackOf(other)) && destination.canAccept(cards);
    }

    @Override
    public void applyDrop(CardStack cards, CardSlot destination) {
        final Card card = cards.getCards().get(0);

        if (card.getPile() == drawPile) {
            moveCard(card, discardPile);
            return;
        }

        if (destination != trashPile) {
            moveCard(destination.topCard(), trashPile);
        }

        moveCard(card, trashPile);
    }

    /**
     * Turns the waste over into the stock, while recycles are left.
     */
    public void recycle() {
        if (isGameOver || locked || isTutorial || !drawPile.cards.isEmpty() || discardPile.cards.isEmpty() || recyclesLeft == 0) {
            playBadMoveSound();
            return;
        }

        recyclesLeft -= 1;

        while (!discardPile.cards.isEmpty()) {
            moveCard(discardPile.topCard(), drawPile);
        }

        recordMove(null, discardPile, drawPile);
        updateState();
        Prefs.putInt(savedRecyclesKey, recyclesLeft);
        registerMove();
    }

    @Override
    public void hookUp() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                undoMove();
            }
        });
    }

    /**
     * Puts the cards of the last move back, last card first.
     */
    public void undoMove() {
        if (history.isEmpty() || isGameOver || isTutorial) {
            playBadMoveSound();
            return;
        }

        final ArrayList<CardMove> move = history.remove(history.size() - 1);

        if (move.get(0).to == drawPile && move.get(0).from == discardPile) {
            recyclesLeft += 1;
        }

        for (int i = move.size() - 1; i >= 0; i -= 1) {
            moveCard(move.get(i).card, move.get(i).from);
        }

        currentMove.clear();
        undos += 1;
        undo();
        playCardMoveSound();

        updateState();
        Prefs.putInt(savedRecyclesKey, recyclesLeft);
        saveGame();

        // Puts the returned cards back under the rows below them
        refreshLayout();
    }

    /**
     * Scores the cards this move removed and keeps the move for undo.
     */
    @Override
    public void recordMove(Card card, CardSlot fromPile, CardSlot toPile) {
        int removed = 0;

        for (final CardMove m : currentMove) {
            if (m.to == trashPile) {
                removed += 1;
            }
        }

        addScore(removed * pointsPerCard);

        history.add(currentMove);
        currentMove = new ArrayList<CardMove>();
    }

    @Override
    public void afterMove() {
        updateState();

        Prefs.putInt(savedRecyclesKey, recyclesLeft);
        saveGame();

        checkAutoFinish();
    }

    /**
     * The game is won once the pyramid is cleared.
     */
    @Override
    public void checkAutoFinish() {
        if (isGameOver || drawPile == null) {
            return;
        }

        for (int i = 0; i < pyramidSize; i += 1) {
            if (!piles.get(i).cards.isEmpty()) {
                return;
            }
        }

        handleWin();
    }

    /**
     * Shows the recycles left on the empty stock and its card count.
     */
    @Override
    public void updateState() {
        drawPile.setDrawable(CardSlot.recycleAreaDrawable(recyclesLeft));
        drawPile.updateCount();
    }

    /**
     * Pairs and Kings first, then a draw, then a recycle (an empty stack).
     */
    @Override
    public ArrayList<CardStack> getAvailableMoves() {
        final ArrayList<CardStack> moves = new ArrayList<CardStack>();

        final ArrayList<CardSlot> open = new ArrayList<CardSlot>(piles.subList(0, pyramidSize));
        open.add(discardPile);

        for (int i = 0; i < open.size(); i += 1) {
            final CardSlot from = open.get(i);

            if (from.cards.isEmpty()) {
                continue;
            }

            if (canDrop(stackOf(from.topCard()), null)) {
                moves.add(stackOf(from.topCard()));
            }

            for (int j = i + 1; j < open.size(); j += 1) {
                if (canDrop(stackOf(from.topCard()), open.get(j))) {
                    moves.add(stackOf(from.topCard(), open.get(j).topCard()));
                }
            }
        }

        if (!drawPile.cards.isEmpty()) {
            moves.add(stackOf(drawPile.topCard()));
        } else if (recyclesLeft > 0 && !discardPile.cards.isEmpty()) {
            moves.add(new CardStack());
        }

        return moves;
    }

    @Override
    public void hint() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (isTutorial || isGameOver) {
                    return;
                }

                final ArrayList<CardStack> moves = getAvailableMoves();

                if (moves.isEmpty()) {
                    playBadMoveSound();
                    return;
                }

                PyramidGameScreen.super.hint();

                if (moves.get(0).getCount() == 0) {
                    shakeInProgress = true;
                    drawPile.shake();
                } else {
                    moves.get(0).pulseCards();
                }
            }
        });
    }

    @Override
    public String encodeExport(String text) {
        // Exported and imported files share one plain format
        return text;
    }

    @Override
    public String checksum(String rawText, HashMap<String, String> params) {
        return rawText;
    }

    @Override
    public void applyImportedHeader(String[] fields) {
        // The header holds only score, moves, time and name, which GameScreen reads
    }

    @Override
    public String buildStatsText() {
        return "I scored " + score + " points in " + moves + " moves and " + PlatformBridge.formatTime(elapsedSeconds) + " playing " + appName
                + " Solitaire! My best score is " + bestScore + ".";
    }

    @Override
    public String getStoreName() {
        // Licence key of the Google Play store
        return "PLACEHOLDER_GOOGLE_PLAY_KEY";
    }

    @Override
    public void openUpdateStore() {
        if (AppFacade.isLoggingEnabled()) {
            Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.brivoria.solitaire.pyramid");
        } else {
            Gdx.net.openURI("https://www.amazon.com/gp/mas/dl/android?p=com.brivoria.solitaire.pyramid");
        }
    }
}
