/*
 * Base screen for a libGDX solitaire game: it handles card touches and drags, keeps score, moves
 * and a game clock in a HUD, and saves, exports and imports deals as compact text. Subclasses
 * supply the rules through the abstract hooks, such as canDrop, applyDrop, getAvailableMoves and
 * checksum. A card's listener starts a drag, render moves the stack each frame, and finishDrag or
 * a tap drops it; onCardMoved then updates counters, clock, history, loss check and tutorial step.
 * Deals are stored as plain pile text in a local file, and are shared as a link in which each card
 * is packed into bits and written with a 64-character alphabet. Most methods share allCards,
 * piles, the score, moves and time fields, and the static cardCodeBits.
 */
package app.solitaire;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

import app.ads.AdManager;
import app.core.AppFacade;
import app.core.KeyValueBase;
import app.core.Prefs;
import app.platform.Dialogs;
import app.platform.GameFiles;
import app.platform.PurchaseOffer;
import app.platform.PurchaseStore;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

abstract public class GameScreen extends GameApp {
    public static GameScreen current;
    public static String challengeBaseUrl;
    /**
     * Width in bits of the homeX field in a challenge card code. It is static and shared:
     * convertLink sets it to 4 for version 1 links and to 10 otherwise, and encodeProgress resets
     * it to 10 before writing. A card code is therefore cardCodeBits + 1 + 7 bits long.
     */
    public static int cardCodeBits = 10;

    public CardStack dragStack;
    /**
     * Point inside the touched card where the drag began, in the card's local coordinates.
     * updateDrag subtracts it from the pointer so the card keeps its grab offset instead of
     * jumping its corner to the finger.
     */
    public Vector2 dragOrigin;
    public Label movesCaption;
    public float cardPadding;
    public Label timeCaption;
    public float cardGap;
    public int dragZ; // Z index of the card when the drag started
    public Label scoreCaption;
    public Label movesValue;
    public Label timeValue;
    public Label scoreValue;
    public ScalableTable statsTable;
    /**
     * Set only by updateCardSize, from the screen size and touchSensitivity; it is 0 when
     * sensitivity is 0 outside the isToastLogs branch.
     */
    public float cardSize;
    public String cardStyle;
    public ScalableTable statsLayout;
    public String cardBack;
    public TextureRegionDrawable cardBackRegion; // Drawn on face-down cards
    public boolean shakeInProgress = false;
    public boolean challengeLinkPending = false;
    public TextureRegionDrawable highlightDrawable;
    public String shareUrl;
    public boolean isNewBestScore = false;
    public String importPath;
    public String fileExtension; // With the dot, e.g. ".pyramid"
    public boolean isNewBestTime;
    public boolean isNewBestMoves;
    public String exportFileName;
    public String exportTitle;
    public ArrayList<TutorialStep> tutorialSteps;
    public String exportMessage;
    public Image shadeImage;
    public String exportSubject;
    public Vector2 shadeSize; // Width and height of shade
    public InputMode touchMode;
    public Label messageLabel;
    public Image shadeOverlay;
    public Image highlightImage;
    public TutorialStep currentStep; // Current tutorial step
    public String appName;
    public Label tutorialHint;
    public Timer clockTimer;

    public boolean isDragging = false;
    public int touchSensitivity = 5;

    /**
     * Order matters. A pile's position in this list is its segment index in the saved-game text,
     * and findPiles walks the list cyclically from the moved card's pile.
     */
    public ArrayList<CardSlot> piles = new ArrayList<>(); // All card piles

    public boolean dragMoved = false;
    public boolean layoutBusy = false;
    public boolean stageTouchPending = false;

    /**
     * Fraction of a screen dimension used as the base card size; updateCardSize has a worked
     * value.
     */
    public final float cardScaleFactor = 0.0075f;

    /**
     * Debug-only trail of cardCode tokens, one per move. It is logged on a win and cleared by
     * newGame.
     */
    public String tapHistory = "";
    public boolean pendingLayout = false;
    public boolean isGameOver = false;
    public boolean isCardsFlipped = false;
    public boolean locked = false; // Card motions have been disabled
    public boolean isLayoutDone = false;
    public boolean isInitialLayout = true;

    public final float baseScale = 1f;

    public boolean isTutorial = false;
    public boolean shadeVisible = false;
    /**
     * Added to the z index of highlighted piles and cards during the tutorial, so they rise above
     * the shade image that layoutTutorialShade puts at z index 1000.
     */
    public final int tutorialZBoost = 1000;
    /**
     * Z index of the tutorial message label; the overlay sits just below it at 49999.
     */
    public final int topZIndex = 50000;

    /**
     * Height reserved for the tutorial message. layoutMessage measures it from the longest
     * remaining step, and the teardown in drawNextTutorialStep sets it back to 0.
     */
    public float headerHeight = 0;
    public boolean skipTutorial = false;

    public boolean tutorialStarted = false;
    /**
     * Counts the tutorial steps shown so far; startTutorial resets it and confirmSkipTutorial
     * reports it.
     */
    public int tutorialDepth = 0;

    public final float defaultScale = 1f;

    // Timer
    public long elapsedSeconds = 0L;
    /**
     * True while clockTimer is ticking. startTimer and stopClock check it, so each acts only on a
     * change of state.
     */
    public boolean timerRunning = false;

    // Scores
    public int score = 0;
    public int bestScore = 0;
    /**
     * Defaults to 10000 seconds in loadPrefs, as bestMoves defaults to 10000. finishGameWon
     * compares with less-than, so the first win records both as new bests.
     */
    public long bestTime = 0L;
    public int bestMoves = 0;
    /**
     * These three fields are filled from an imported challenge header by parseImportedHeader and
     * shown by showChallengeStats.
     */
    public int challengeScore = 0;
    public long challengeTime = 0L;
    public int challengeMoves = 0;

    // Move tracking
    public int moves = 0;
    public int undos = 0;
    public int hints = 0;
    /**
     * Reported to analytics when a new or restarted game is tracked. newGame resets it to QUIT,
     * finishGameLost sets LOSE and handleWin sets WIN.
     */
    public GameEvents.GameOutcome endReason = GameEvents.GameOutcome.QUIT;

    // Whether timer has started yet
    public boolean timerStarted = false;

    /**
     * Every card actor of the current deal. The loaders clear and refill it, and loops that change
     * cards iterate over a copy of it.
     */
    public ArrayList<Card> allCards = new ArrayList<>();
    /**
     * onCardMoved appends one CardMove per call.
     */
    public ArrayList<CardMove> moveHistory = new ArrayList<>();
    /**
     * Holds each delta passed to addScore, recorded before clamping; undo pops the last one.
     */
    public ArrayList<Integer> scoreHistory = new ArrayList<>();

    // Save file related
    public final String savedGameFile = "saved_game.sol";
    /**
     * Backup of the previous save. saveGame copies savedGameFile here before overwriting it, and
     * loadSavedGame copies it back when parsing fails.
     */
    public final String tempSavedGameFile = "temp/saved_game.sol";
    /**
     * Separators of the saved-game text: fields within a card are joined by "i", cards by "c" and
     * piles by "s". None of them is a decimal digit, so splitting on them never cuts a number; a
     * card reads like "12i3i1i40i7".
     */
    public final String itemSep = "i";
    public final String cardSep = "c";
    public final String pileSep = "s";
    public boolean hasSavedGame = false;
    public boolean resumeTimer = false;
    public String exportFolder = "exports/";
    /**
     * formatHeader joins header fields with a backquote, the tilde marks the challenger-name slot
     * and the hash ends the header. Names are stripped of all three characters so they cannot
     * shift these splits.
     */
    public final String headerDelim = "`";
    public final String tildeMark = "~";
    public final String hashMark = "#";
    public String challengerName = "Unknown";
    public String myChallengerName = "Unknown";
    public boolean hasImportedGame = false;
    public boolean isLoaded = false;
    public boolean isImportMode = false;

    // Sound effects
    public final String cardMoveSound = "card_move.wav";
    public final String badMoveSound = "bad_move.wav";
    public final String winSound = "win.wav";
    public final String hintSound = "hint.wav";
    public final String loseSound = "lose.wav";
    public final String dealSound = "deal.wav";
    public final String shuffleSound = "card_shuffle.wav";

    boolean isFirstDeal = true;
    /**
     * Limit checked in promptChallengerName after the delimiter characters are removed.
     */
    public final int maxNameLength = 25;

    // Pref keys
    public final String cardStyleKey = "CardStyle";
    public final String cardBackKey = "CardBack";
    public final String bestScoreKey = "BestScore";
    public final String bestTimeKey = "BestTime";
    public final String bestMovesKey = "BestMoves";
    public final String savedGameExistsKey = "SavedGameExists";
    public final String savedScoreKey = "SavedScore";
    public final String savedMovesKey = "SavedMoves";
    public final String savedTimeKey = "SavedTime";
    public final String touchSensitivityKey = "TouchSensitivity";
    public final String touchModeKey = "TouchMode";
    public final String importedGameExistsKey = "ImportedGameExists";
    public final String importedScoreKey = "ImportedScore";
    public final String importedMovesKey = "ImportedMoves";
    public final String importedTimeKey = "ImportedTime";
    public final String challengerNameKey = "ChallengerName";
    public final String myChallengerNameKey = "MyChallengerName";

    public boolean showTimer = true;
    public boolean isFirstShow = true;
    public final float frameRate = 60f;
    public boolean isNewGameFlag = false;
    public ArrayList<Double> xSamples = new ArrayList<>();
    public double xAverage = 0.0;
    public ArrayList<Double> ySamples = new ArrayList<>();
    public double yAverage = 0.0;
    /**
     * Minimum pointer travel, in centimeters after GameFiles.toCentimeters, before a press turns
     * into a drag. The fine pair applies when AppFacade.isToastOff() is true, and a drag starts
     * once either axis reaches its threshold.
     */
    public final float fineDragThresholdX = 0.05f;
    public final float fineDragThresholdY = 0.05f;
    public final float dragThresholdX = 0.2f;
    public final float dragThresholdY = 0.2f;
    public int highlightedPile = -1;
    public int highlightedCard = -1;
    public HashMap<String, Boolean> flags = new HashMap<>();
    public boolean animationsOn = true;
    public boolean autoPlayOn = false;
    public int animationDelayMs = 800;
    public int messageDelayMs = 3000;
    public int columnsCount = 4;
    public ArrayList<String> backgrounds = new ArrayList<>(Arrays.asList(new String[]{"background_aqua_space.jpg",
            "background_lava_crack.jpg", "background_wood_panel.jpg", "background_green_wall.jpg",
            "background_red_sparkles.jpg", "background_wireframe.jpg", "background_wavy_navy.jpg",
            "background_green_poker_table.jpg", "background_cyberspace.jpg", "background_green.png"}));

    public GameScreen(boolean portrait) {
        super(portrait);
    }

    /**
     * Returns the piles a dragged stack may be dropped on.
     */
    public abstract ArrayList<CardSlot> getDragTargets();

    /**
     * Returns true if the stack may be dropped on the destination.
     */
    public abstract boolean canDrop(CardStack cards, CardSlot destination);

    /**
     * Moves the stack onto the destination. The tap and drag paths call it only after the pile
     * checks and canDrop have passed, and before onCardMoved.
     */
    public abstract void applyDrop(CardStack cards, CardSlot destination);

    /**
     * Shows the next tutorial step and returns true. When no steps are left, it schedules the
     * teardown after 0.5 s and returns false. tutorialDepth counts the steps shown, which
     * confirmSkipTutorial reports.
     */
    public boolean drawNextTutorialStep() {
        // Steps are taken from the front of tutorialSteps; once the list is empty, every call goes
        // down this branch.
        if (tutorialSteps.isEmpty()) {
            // Tutorial has no more steps; finish

            new Timer().scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    // Runs after a 0.5 s delay on a libGDX timer. It removes the shade and the
                    // message and restores touch input on every card, which showTutorialStep had
                    // disabled. It zeroes headerHeight so the layout stops reserving room for the
                    // message, then calls finishTutorial and refreshLayout.
                    shadeImage.remove();
                    messageLabel.remove();
                    for (final Card c : new ArrayList<Card>(allCards)) {
                        c.setTouchable(Touchable.enabled);
                    }
                    headerHeight = 0;

                    finishTutorial();
                    refreshLayout();
                }
            }, 0.5f);
            return false;
        } else {
            // currentStep is set before showTutorialStep, which reads its message, piles and
            // cards.
            currentStep = tutorialSteps.remove(0);
            showTutorialStep();
            tutorialDepth += 1;
        }
        return true;
    }

    /**
     * Rebuilds the deal from savedGameFile when hasSavedGame is set and returns whether it worked.
     * Score, moves and time come from prefs first; each pile segment is then parsed into new Card
     * actors that get listeners and are added to their pile. Parsing gets two tries. After the
     * first failure the backup is copied over the save and the loop runs again; a second failure
     * returns false with cards and piles emptied.
     */
    public boolean loadSavedGame() {
        AppFacade.log("Can load saved game: " + hasSavedGame);

        boolean loaded = hasSavedGame;

        if (loaded) {
            // Update display

            score = Prefs.getIntOrDefault(savedScoreKey, 0);
            // The clock task in startClock also stores the time every second, so this value
            // follows the last tick even between saves. The 10000 defaults for time and moves
            // apply only when the keys are absent.
            elapsedSeconds = Prefs.getLong(savedTimeKey, 10000L);
            moves = Prefs.getIntOrDefault(savedMovesKey, 10000);

            scoreValue.setText(Integer.toString(score));
            movesValue.setText(Integer.toString(moves));
            // Shows minutes and zero-padded seconds; 125 seconds shows as 2:05.
            timeValue.setText(elapsedSeconds / 60 + ":" + String.format("%02d", elapsedSeconds % 60));

            final Card.Rank[] rankValues = Card.Rank.values();
            final Card.Suit[] suitValues = Card.Suit.values();

            for (int tryIndex = 0; tryIndex < 2; tryIndex += 1) {

                try {
                    // Each try starts from empty lists, so a half-parsed first attempt leaves no
                    // cards behind.
                    allCards.clear();

                    for (final CardSlot p : piles) {
                        p.cards.clear();
                    }

                    String rawString = GameFiles.readFileText(savedGameFile);

                    // This local list of pile strings shadows the field, which is why the pile
                    // actors are reached through GameScreen.this.piles. When the text has fewer
                    // segments than there are piles, the extra piles stay empty.
                    final ArrayList<String> piles = new ArrayList<String>(Arrays.asList(rawString.split(pileSep)));

                    final int pileCount = GameScreen.this.piles.size();

                    for (int pileIndex = 0; pileIndex < pileCount; pileIndex += 1) {
                        final CardSlot pile = GameScreen.this.piles.get(pileIndex);
                        pile.cards.clear();

                        if (pileIndex < piles.size()) {
                            // Parse pile

                            final String pileString = piles.get(pileIndex);

                            final ArrayList<String> cards = new ArrayList<String>(Arrays.asList(pileString.split(cardSep)));

                            for (final String cardString : cards) {
                                // Parse card

                                if (cardString.equals("")) {
                                    continue;
                                }

                                // Field order matches encodeCards: rank number, suit number, a 1
                                // or 0 flag, homeX and homeY. The rank and suit numbers index the
                                // enums' values() arrays, so "12i3i1i40i7" gives Rank.values()[12]
                                // and Suit.values()[3]. A bad number or too few fields throws,
                                // which sends control to the retry.
                                final String[] properties = cardString.split(itemSep);
                                final Card.Rank rank = rankValues[Integer.parseInt(properties[0])];
                                final Card.Suit suit = suitValues[Integer.parseInt(properties[1])];
                                final boolean faceUp = properties[2].equals("1");

                                final int homeX = Integer.parseInt(properties[3]);
                                final int homeY = Integer.parseInt(properties[4]);

                                final Card theCard = new Card(rank, suit, faceUp);

                                addCardListener(theCard);
                                pile.cards.add(theCard);
                                theCard.homeX = homeX;
                                theCard.homeY = homeY;
                                theCard.setPile(pile);

                                allCards.add(theCard);
                            }
                        }
                    }

                    // loaded is still true at this point, so a clean parse always sorts and leaves
                    // the retry loop.
                    if (loaded) {
                        AppFacade.log("Loaded game: " + rawString);

                        // Two stable sorts are applied, first by homeX and then by homeY.
                        // Collections.sort keeps equal elements in order, so allCards ends sorted
                        // by homeY with homeX breaking ties; cards at (3,1), (1,2) and (2,1) end
                        // as (2,1), (3,1), (1,2).
                        Collections.sort(allCards, new Comparator<Card>() {
                            @Override
                            public int compare(Card card1, Card card2) {
                                return Integer.valueOf(card1.homeX).compareTo(Integer.valueOf(card2.homeX));
                            }
                        });

                        Collections.sort(allCards, new Comparator<Card>() {
                            @Override
                            public int compare(Card card1, Card card2) {
                                return Integer.valueOf(card1.homeY).compareTo(Integer.valueOf(card2.homeY));
                            }
                        });

                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    allCards.clear();

                    for (final CardSlot p : piles) {
                        p.cards.clear();
                    }

                    // The first failure restores the copy that saveGame made before its last
                    // write, so the second try parses the previous save.
                    if (tryIndex == 0) {
                        // Restore the backup copy over the saved game
                        final FileHandle sourceFile = GameFiles.localFile(savedGameFile);
                        final FileHandle destinationFile = GameFiles.localFile(tempSavedGameFile);
                        destinationFile.copyTo(sourceFile);
                    } else {
                        loaded = false;
                    }
                }
            }
        }

        // The ad layer is told that a game is in place only after a successful load.
        if (loaded && AdManager.isEnabled()) {
            AdManager.setGameLoaded(true);

            AdManager.setUpProviderIfReady();
        }

        return loaded;
    }

    /**
     * Adds a signed score delta, clamps the total at zero and refreshes the label. The delta goes
     * into scoreHistory before clamping, so undo can take it back; for example, 100 plus 15 gives
     * 115 and the history gains 15.
     */
    public void addScore(final int score) {
        // Calculate new score

        scoreHistory.add(score);
        this.score += score;

        if (this.score < 0) {
            this.score = 0;
        }

        // The Thread subclass serves only as a Runnable and is never started. postRunnable runs it
        // on the render thread, where label changes belong.
        final Thread runnable = new Thread() {
            @Override
            public void run() {
                scoreValue.setText(Integer.toString(GameScreen.this.score));
            }
        };

        Gdx.app.postRunnable(runnable);
    }

    /**
     * Parses a tutorial deal in the saved-game format into allCards only. Unlike loadSavedGame, it
     * attaches no listeners, adds nothing to pile lists and sets no pile. A parse error leaves
     * allCards empty and returns false. The two sorts order cards by homeY with homeX breaking
     * ties.
     */
    public boolean loadTutorialGame(final String string) {
        boolean loaded = false;

        final Card.Rank[] rankValues = Card.Rank.values();
        final Card.Suit[] suitValues = Card.Suit.values();

        try {
            allCards.clear();

            final ArrayList<String> piles = new ArrayList<String>(Arrays.asList(string.split(pileSep)));

            final int pileCount = GameScreen.this.piles.size();
            for (int pileIndex = 0; pileIndex < pileCount; pileIndex += 1) {
                // Parse the cards

                if (pileIndex < piles.size()) {
                    final String pileString = piles.get(pileIndex);
                    final ArrayList<String> cards = new ArrayList<String>(Arrays.asList(pileString.split(cardSep)));

                    for (final String cardString : cards) {
                        if (cardString.equals("")) {
                            continue;
                        }

                        final String[] properties = cardString.split(itemSep);
                        final Card.Rank rank = rankValues[Integer.parseInt(properties[0])];
                        final Card.Suit suit = suitValues[Integer.parseInt(properties[1])];
                        final boolean faceUp = properties[2].equals("1");

                        final int homeX = Integer.parseInt(properties[3]);
                        final int homeY = Integer.parseInt(properties[4]);

                        final Card theCard = new Card(rank, suit, faceUp);
                        theCard.homeX = homeX;
                        theCard.homeY = homeY;
                        allCards.add(theCard);
                    }
                }
            }

            AppFacade.log("Loaded tutorial game: " + string);

            Collections.sort(allCards, new Comparator<Card>() {
                @Override
                public int compare(Card card1, Card card2) {
                    return Integer.valueOf(card1.homeX).compareTo(Integer.valueOf(card2.homeX));
                }
            });

            Collections.sort(allCards, new Comparator<Card>() {
                @Override
                public int compare(Card card1, Card card2) {
                    return Integer.valueOf(card1.homeY).compareTo(Integer.valueOf(card2.homeY));
                }
            });

            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();

            allCards.clear();
        }

        if (loaded && AdManager.isEnabled()) {
            AdManager.setGameLoaded(true);

            AdManager.setUpProviderIfReady();
        }

        return loaded;
    }

    /**
     * Sizes the shade to the whole window and adds the shade, overlay and message to uiView again,
     * then sets their z indexes. The message ends above the overlay, and the overlay above the
     * shade.
     */
    public void layoutTutorialShade() {
        AppFacade.getSettings();
        shadeSize = getWindowSize();
        shadeImage.setSize(shadeSize.x, shadeSize.y);
        uiView.addActor(shadeImage);
        uiView.addActor(shadeOverlay);
        uiView.addActor(messageLabel);

        // Leaves one large-font size of margin on each side; with a 1080-pixel window and size 40,
        // the label is 1000 wide and starts at x 40.
        messageLabel.setWidth(shadeSize.x - Fonts.getLargeSize() * 2f);
        messageLabel.setX(Fonts.getLargeSize());
        messageLabel.setY(Fonts.getLargeSize());

        shadeOverlay.setWidth(shadeSize.x);

        shadeImage.setZIndex(1000);
        shadeOverlay.setZIndex(49999);
        messageLabel.setZIndex(topZIndex);

        shadeVisible = true;

        AppFacade.log("Sized tutorial shade to (" + shadeSize.x + "," + shadeSize.y + ")");
    }

    public void startTutorial() {
        skipTutorial = false;

        tutorialDepth = 0;

        createTutorialActors();
        drawNextTutorialStep();
    }

    /**
     * Builds the shade, overlay and highlight from solid-color drawables: translucent black for
     * the first two and opaque yellow for the highlight. It also creates an empty message label
     * and then sizes the message. It has to run before showTutorialStep or layoutMessage, which
     * use these actors.
     */
    public void createTutorialActors() {
        // Create shade image

        shadeImage = new Image(GameFiles.applyLinearFilter(Fonts.createSolidDrawable(Color.valueOf("00000050"), textures).getRegion()));

        // Create the message
        messageLabel = Fonts.createMediumLabel("", true);

        // Create overlay
        shadeOverlay = new Image(GameFiles.applyLinearFilter(Fonts.createSolidDrawable(Color.valueOf("00000050"), textures).getRegion()));

        // Create highlight square
        highlightImage = new Image(GameFiles.applyLinearFilter(Fonts.createSolidDrawable(Color.valueOf("ffff00ff"), textures).getRegion()));

        // Needs messageLabel to exist, so it comes after the label is created.
        layoutMessage();
    }

    /**
     * Derives cardSize from the smaller of width and height times cardScaleFactor, scaled by
     * touchSensitivity. On a 1080 x 1920 screen the base is min(8.1, 14.4) = 8.1. In the
     * isToastLogs branch, sensitivity 5 keeps 8.1 and 7 gives 8.1 x 1.4 = 11.34. Otherwise
     * sensitivity 1 gives 8.1, 3 gives 8.1 x 1.8 = 14.58 and 0 gives 0.
     */
    public void updateCardSize() {
        final float cardWidth = (Gdx.graphics.getWidth() * cardScaleFactor);
        final float cardHeight = (Gdx.graphics.getHeight() * cardScaleFactor);

        final float localMin = Math.min(cardWidth, cardHeight);

        if (AppFacade.isToastLogs()) {
            cardSize = localMin * (1 + 0.2f * (touchSensitivity - 5));
        } else {
            if (touchSensitivity == 0) {
                cardSize = 0;
            } else {
                cardSize = localMin * (1 + 0.4f * (touchSensitivity - 1));
            }
        }
    }

    public void trackNewGame() {
        GameEvents.trackNewGame(endReason, hasImportedGame);
    }

    /**
     * Asks for the player's name, prefilled from prefs. On acceptance it cleans the name, stores
     * it, writes it into the exported challenge file in place of the tilde and shares a challenge
     * link. The work after the dialog is posted to the render thread.
     */
    public void promptChallengerName() {
        myChallengerName = Prefs.getString(myChallengerNameKey, "");

        KeyValueBase valuesHolder = new KeyValueBase() {
            @Override
            public void onPromptAccepted() {
                myChallengerName = (String) values.get("Text");

                Runnable shareRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Remove delimiter characters

                        myChallengerName = myChallengerName.replaceAll(headerDelim, "");

                        myChallengerName = myChallengerName.replaceAll(hashMark, "");

                        myChallengerName = myChallengerName.replaceAll(tildeMark, "");

                        // A name that was empty, or made only of delimiter characters, becomes
                        // "Unknown".
                        if (myChallengerName.equals("")) {
                            myChallengerName = "Unknown";
                        }

                        // Longer names show an error and stop here, before anything is stored,
                        // rewritten or shared.
                        if (myChallengerName.length() > maxNameLength) {
                            Dialogs.showButtonDialog(Dialogs.createMessageDialog(
                                    "Invalid Name",
                                    "Name cannot be longer than 25 characters."
                            ));

                            return;
                        }

                        AppFacade.log("Challenger final name: " + myChallengerName);

                        Prefs.putString(myChallengerNameKey, myChallengerName);
                        Prefs.commit();

                        // Replace challenger name in challenge text file

                        final String rawText = GameFiles.readFileText(exportFolder + exportFileName);

                        // Replaces every tilde in the text of the file that exportGame writes on a
                        // win; the tilde that formatHeader placed is where the name lands.
                        String challengeText = rawText.replace(tildeMark, myChallengerName);

                        {
                            // Copy in challenge info and write file

                            GameFiles.localFile(exportFolder + exportFileName).delete();

                            GameFiles.writeTextFile(challengeText, exportFolder + exportFileName);
                        }

                        // The shared link carries the current deal from encodeProgress, not the
                        // contents of the export file.
                        PlatformBridge.shareChallengeLink(buildChallengeUrl(myChallengerName));
                    }
                };

                Gdx.app.postRunnable(shareRunnable);
            }
        };

        Dialogs.showTextPrompt(Dialogs.createTextPrompt(
                "Enter Your Name",
                "Enter your name so your challenger can see whose score they are trying to beat.",
                myChallengerName,
                null,
                valuesHolder,
                null,
                null
        ));
    }

    public void trackRestartGame() {
        GameEvents.trackRestartGame(endReason, hasImportedGame);
    }

    /**
     * Persists the new back and installs it in SharedAssets before each card's showBack runs, then
     * reports both the old and the new path.
     */
    public void setCardBack(final String texturePath) {
        final String oldCardBack = cardBack;
        cardBack = texturePath;

        // Save setting to prefs and commit

        Prefs.putString(cardBackKey, texturePath);
        Prefs.commit();

        // Set Card class static back texture

        SharedAssets.setCardBack(texturePath);

        // Update card actors

        for (final Card c : new ArrayList<Card>(allCards)) {
            c.showBack();
        }

        GameEvents.trackChangeCardBack(oldCardBack, texturePath);
    }

    /**
     * Attaches the touch handling for one card. touchDown records the press point, touchDragged
     * turns enough movement into a drag that render then moves and drops, and a touchUp with no
     * drag tries a tap move to the best pile. touchStart is per card and holds the press x and y.
     */
    public void addCardListener(final Card card) {
        final ArrayList<Float> touchStart = new ArrayList<Float>();

        card.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer is tracked. Returning true makes this listener receive
                // the later drag and up events of the same touch.
                if (pointer == 0) {
                    dragMoved = false;
                    touchStart.clear();
                    touchStart.add(x);
                    touchStart.add(y);
                    return true;
                }

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // A drag starts at most once per gesture, and only while the game is running,
                // moves are unlocked and the touch mode allows dragging.
                if (!isDragging && pointer == 0 && !isGameOver && !locked && touchMode != InputMode.TAP_ONLY) {
                    final float dx = Math.abs(x - touchStart.get(0));
                    final float dy = Math.abs(y - touchStart.get(1));
                    // Thresholds are in centimeters, so the drag distance is the same on any
                    // screen density. A move counts once either axis reaches its threshold; for
                    // example, 0.1 cm by 0.3 cm passes the 0.2 cm check.
                    final Vector2 distance = GameFiles.toCentimeters(new Vector2(dx, dy));

                    // Ignore small movements
                    if (AppFacade.isToastOff()) {
                        if (distance.x < fineDragThresholdX && distance.y < fineDragThresholdY) {
                            return;
                        }
                    } else if (distance.x < dragThresholdX && distance.y < dragThresholdY) {
                        return;
                    }

                    // Grab point in card coordinates. It is set even when the pile then refuses
                    // the drag.
                    dragOrigin = new Vector2(x, y);

                    if (!card.getPile().canDragFrom(card)) {
                        return;
                    }

                    isDragging = true;
                    dragMoved = true;
                    dragZ = card.getZIndex();

                    // The card moves out of its pile into a new stack. render keeps that stack
                    // under the pointer through updateDrag until the release calls finishDrag.
                    final CardStack stack = new CardStack();
                    card.getPile().transferFrom(card, stack);
                    dragStack = stack;

                    // Places the stack at once, rather than on the next render frame. The input y
                    // grows downward, so it is flipped with the screen height, converted to uiView
                    // coordinates and offset by the grab point.
                    final Vector2 point = new Vector2(Gdx.input.getX(0), AppFacade.getScreenHeight() - Gdx.input.getY(0));
                    final Vector2 point2 = uiView.stageToLocalCoordinates(point);

                    dragStack.setCardPositions(point2.x - dragOrigin.x, point2.y - dragOrigin.y);

                    super.touchDragged(event, x, y, pointer);
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // A release with no drag movement is a tap. Taps are ignored in DRAG_ONLY mode,
                // after game over, while moves are locked and on disabled piles.
                if (!dragMoved && !isGameOver && !locked && card.getPile().enabled && touchMode != InputMode.DRAG_ONLY) {
                    final CardStack stack = new CardStack();
                    card.getPile().transferFrom(card, stack);

                    // Checked after the transfer; when it fails, the stack snaps back to its pile
                    // and the bad-move sound plays.
                    if (!card.getPile().canDragFrom(card)) {
                        stack.snapToOrigin();
                        playBadMoveSound();
                        return;
                    }

                    final CardSlot fromPile = card.getPile();
                    final CardSlot toPile = findTargetPile(card, stack);

                    // findTargetPile returns null when no pile accepts the stack, and in that case
                    // findPiles has already snapped it back and played the bad-move sound.
                    if (toPile == null) {
                        return;
                    }

                    // Same order as finishDrag: apply the drop, return the stack's actors to the
                    // stage, reposition the source pile and then record the move.
                    applyDrop(stack, toPile);
                    stack.moveToStage();
                    fromPile.updatePosition();
                    onCardMoved(card, fromPile, toPile);

                    super.touchUp(event, x, y, pointer, button);
                }
            }
        });
    }

    /**
     * Persists the style and loads it into SharedAssets before each card's refreshFace runs, then
     * reports both the old and the new path.
     */
    public void setCardStyle(final String texturePath) {
        final String oldCardStyle = cardStyle;
        cardStyle = texturePath;

        Prefs.putString(cardStyleKey, texturePath);
        Prefs.commit();

        SharedAssets.loadCardStyle(texturePath);

        for (final Card c : new ArrayList<Card>(allCards)) {
            c.refreshFace();
        }

        GameEvents.trackChangeCardStyle(oldCardStyle, texturePath);
    }

    /**
     * Shared bookkeeping after a tap or drag move. The first move starts the clock. recordMove and
     * afterMove are subclass hooks that run before the loss check, and checkLoss is skipped when
     * isGameOver is already set. The move then joins moveHistory, a tutorial advances one step and
     * checkAutoFinish runs last.
     */
    public void onCardMoved(Card card, CardSlot fromPile, CardSlot toPile) {
        if (AppFacade.isDebug()) {
            tapHistory = tapHistory + cardCode(card, fromPile);
        }

        fromPile.refreshLayout();
        incrementMoves();
        startClock();
        playCardMoveSound();
        recordMove(card, fromPile, toPile);
        afterMove();

        if (!isGameOver) {
            checkLoss();
        }

        moveHistory.add(new CardMove(card, fromPile, toPile));

        if (isTutorial) {
            drawNextTutorialStep();
        }

        checkAutoFinish();
    }

    /**
     * Persists the value and recomputes cardSize, which depends on it.
     */
    public void setTouchSensitivity(int sensitivity) {
        touchSensitivity = sensitivity;

        Prefs.putInt(touchSensitivityKey, sensitivity);
        Prefs.commit();

        updateCardSize();
    }

    /**
     * Counts a move, plays the move sound and runs the auto-finish check, then writes the save
     * file, so the file includes this move.
     */
    public void registerMove() {
        incrementMoves();
        playCardMoveSound();
        checkAutoFinish();
        saveGame();
    }

    /**
     * A deal with no available moves is lost. The saved game is cleared before the game ends, so a
     * later start does not resume the lost deal.
     */
    public boolean checkLoss() {
        if (getAvailableMoves().isEmpty()) {
            // Game has no moves left! You lose!

            clearSavedGame();

            finishGameLost();
            return true;
        }

        return false;
    }

    /**
     * Resets the per-deal state. The clock is stopped before elapsedSeconds is zeroed, the
     * counters, histories and end reason are cleared, and the card back is applied again. buildHud
     * then creates new label actors, which replace the ones the fields held before.
     */
    public void newGame(boolean force) {
        AppFacade.log("newGame(" + force + ")");

        isNewGameFlag = true;

        SharedAssets.setCardBack(cardBack);

        isGameOver = false;
        timerStarted = false;
        stopClock();
        elapsedSeconds = 0;
        moves = 0;
        score = 0;
        undos = 0;
        hints = 0;
        endReason = GameEvents.GameOutcome.QUIT;
        isFirstDeal = true;
        moveHistory.clear();
        scoreHistory.clear();

        buildHud();

        if (AppFacade.isDebug()) {
            tapHistory = "";
        }
    }

    /**
     * Returns true at once if the game has already ended, so a repeated call neither exports nor
     * counts a second win. exportGame has to run before clearSavedGame, because it reads the save
     * file that clearSavedGame deletes.
     */
    public boolean handleWin() {
        if (isGameOver) {
            return true;
        }

        exportGame();
        clearSavedGame();

        endReason = GameEvents.GameOutcome.WIN;

        finishGameWon();

        GameEvents.trackWinGame(score, moves, elapsedSeconds, undos, hints);

        AppFacade.log("\nGame tap string:\n" + tapHistory + "\n");

        return true;
    }

    /**
     * Left-pads with zeros and never truncates. Example: padLeft("101", 6) is "000101". Every
     * space in the input also turns into '0', so the input must not contain spaces.
     */
    public final String padLeft(final String string, final int length) {
        return String.format("%" + length + "s", string).replace(" ", "0");
    }

    public void playBadMoveSound() {
        if (isSoundEnabled()) {
            sounds.get(badMoveSound).play();
        }
    }

    /**
     * Builds the challenge file from the current save. A formatHeader header goes in front of the
     * saved text, the whole is passed through the subclass encodeExport, and the result replaces
     * any earlier file in exportFolder. Nothing is written when no save file exists. For example,
     * score 120 with 85 moves and 300 s gives the header 120`85`300`~#.
     */
    public void exportGame() {
        final FileHandle fileHandle = GameFiles.localFile(savedGameFile);

        if (fileHandle.exists()) {
            // Save game exists; get header and rest of file

            String string = GameFiles.readFileText(savedGameFile);
            final String header = formatHeader(score, moves, elapsedSeconds);
            string = encodeExport(header + string);

            // Write encoded text to file

            Gdx.files.local(exportFolder).mkdirs();

            GameFiles.localFile(exportFolder + exportFileName).delete();

            GameFiles.writeTextFile(string, exportFolder + exportFileName);

            AppFacade.log("Export header: " + header);
            AppFacade.log("Export full: " + string);
        }
    }

    public void playCardMoveSound() {
        if (isSoundEnabled() && !isLayoutDone) {
            sounds.get(cardMoveSound).play();
        }
    }

    public void showChallengeResult(final boolean won) {
        showChallengeStats();
    }

    public void playShuffleSound() {
        if (isSoundEnabled()) {
            sounds.get(shuffleSound).play();
        }
    }

    /**
     * Expands each character into the 6-bit binary form of its index in the 64-character alphabet,
     * which reverses encodeString; "a", at index 10, becomes 001010. Every input character has to
     * come from the alphabet.
     */
    public final String encodeBits(final String encoded) {
        final String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_"; // 64 characters

        final StringBuilder builder = new StringBuilder();

        for (int i = 0; i < encoded.length();) {
            // Get string slice

            final String character = encoded.substring(i, i + 1);
            i += 1;

            final int charIndex = chars.indexOf(character);
            builder.append(padLeft(Integer.toBinaryString(charIndex), 6));
        }

        return builder.toString();
    }

    public void playDealSound() {
        if (isSoundEnabled()) {
            sounds.get(dealSound).play();
        }
    }

    /**
     * Reads codes such as "TH" or "7S". The first character is the rank: T, J, Q, K and A are
     * letters, and a digit d gives Rank.values()[d - 1]. The rest is the suit, where anything
     * other than C, D or H counts as spades. The card returned is new and is used only for
     * matching.
     */
    public Card parseCard(final String string) {
        // Parse rank

        final String rankString = string.substring(0, 1);
        final String suitString = string.substring(1);

        Card.Rank rank;

        if (rankString.equals("T")) {
            rank = Card.Rank.TEN;
        } else if (rankString.equals("J")) {
            rank = Card.Rank.JACK;
        } else if (rankString.equals("Q")) {
            rank = Card.Rank.QUEEN;
        } else if (rankString.equals("K")) {
            rank = Card.Rank.KING;
        } else if (rankString.equals("A")) {
            rank = Card.Rank.ACE;
        } else {
            rank = Card.Rank.values()[Integer.parseInt(rankString) - 1];
        }

        // Parse suit

        Card.Suit suit;

        if (suitString.equals("C")) {
            suit = Card.Suit.CLUBS;
        } else if (suitString.equals("D")) {
            suit = Card.Suit.DIAMONDS;
        } else if (suitString.equals("H")) {
            suit = Card.Suit.HEARTS;
        } else {
            suit = Card.Suit.SPADES;
        }

        return new Card(rank, suit);
    }

    public void playSound(final String name) {
        if (isSoundEnabled()) {
            sounds.get(name).play();
        }
    }

    /**
     * Turns a challenge link into an import file at importPath and returns true, or returns false
     * after showing an update prompt. The game parameter is shifted back by decodeString and
     * expanded to bits by encodeBits, then split into per-card codes and a trailing 60-bit header.
     * The cards are written out again with encodeCards behind a formatHeader header. Parse and
     * index errors propagate to the caller.
     */
    public boolean convertLink(String link) throws URISyntaxException, UnsupportedEncodingException {
        // Get query string part

        final URI uri = new URI(link);

        final String query = uri.getRawQuery();

        // Get query parameters

        final String[] pairs = query.split("&");

        final HashMap<String, String> params = new HashMap<String, String>();

        for (final String pair : pairs) {
            final String[] pairParts = pair.split("=");
            final String key = URLDecoder.decode(pairParts[0], "UTF-8");

            String value = "";

            // A pair with no value, such as "a" in "a&b=1", keeps an empty string.
            if (pairParts.length > 1) {
                value = URLDecoder.decode(pair.split("=")[1], "UTF-8");
            }

            params.put(key, value);
        }

        // A missing or non-numeric version makes parseInt throw, and importChallengeLink then
        // shows the link error dialog. Versions above 2 raise an update prompt and are not decoded.
        final int version = Integer.parseInt(params.get("version"));

        if (version > 2) {
            // App must be updated

            final Runnable storeRunnable = new Runnable() {
                @Override
                public void run() {
                    openUpdateStore();
                }
            };

            Dialogs.showButtonDialog(Dialogs.createYesNoDialogWithLabels(
                    "Incompatible App Version",
                    "This challenge link was created from a newer version of " + appName + ". Please update " + appName + " to import this challenge.",
                    "Update", storeRunnable,
                    "Dismiss", null
            ));
            return false;
        }

        // Version 1 links use 4 bits for homeX and later ones use 10, so a card code is 12 or 18
        // bits, that is, 2 or 3 alphabet characters.
        if (version == 1) {
            cardCodeBits = 4;
        } else {
            cardCodeBits = 10;
        }

        final int cardBitCount = cardCodeBits + 1 + 7;

        // Decode card data

        String encodedGame = params.get(ChallengeLinkHandler.ChallengeParam.gameParam.getName());
        // decodeString moves each character 32 places in the 64-character alphabet.
        // buildChallengeUrl applied the same shift, and two shifts of 32 cancel out, which gives
        // back the encodeProgress text. encodeBits then turns each character into 6 bits.
        encodedGame = decodeString(encodedGame);
        encodedGame = encodeBits(encodedGame);

        // Pull header off of game

        final int headerBitLength = 60;

        // The header is the last 60 bits: 18 for moves, 30 for score and 12 for time, matching
        // encodeProgress.
        final String headerString = encodedGame.substring(encodedGame.length() - headerBitLength);

        encodedGame = encodedGame.substring(0, encodedGame.length() - headerBitLength);

        final ArrayList<Card> cards = new ArrayList<Card>();

        // Cards are created by suit, and by rank within a suit, both skipping ANY. encodeProgress
        // writes its codes in the same order, so the n-th code belongs to the n-th card here.
        for (final Card.Suit s : Card.Suit.values()) {
            if (s == Card.Suit.ANY) {
                continue;
            }

            for (final Card.Rank r : Card.Rank.values()) {
                if (r == Card.Rank.ANY) {
                    continue;
                }

                cards.add(new Card(r, s));
            }
        }

        for (int index = 0; index < cards.size();) {
            // Exactly one code is read per card, and shorter input throws from substring. In a
            // version 2 example, the term 000001010010000011 gives homeX 0000010100 = 20, movable
            // 1 and homeY 0000011 = 3.
            final String term = encodedGame.substring(index * cardBitCount, (index + 1) * cardBitCount);
            index += 1;

            // Get values and set card

            final int homeX = Integer.parseInt(term.substring(0, cardCodeBits), 2);
            final boolean movable = Integer.parseInt(term.substring(cardCodeBits, cardCodeBits + 1), 2) == 1;
            final int homeY = Integer.parseInt(term.substring(cardCodeBits + 1), 2);

            final Card c = cards.get(index - 1);
            c.homeX = homeX;
            c.setMovable(movable);
            c.homeY = homeY;
        }

        // Sort by home Y

        Collections.sort(cards, new Comparator<Card>() {
            @Override
            public int compare(Card card1, Card card2) {
                return Integer.valueOf(card1.homeY).compareTo(Integer.valueOf(card2.homeY));
            }
        });

        // Sort by home X

        Collections.sort(cards, new Comparator<Card>() {
            @Override
            public int compare(Card card1, Card card2) {
                return Integer.valueOf(card1.homeX).compareTo(Integer.valueOf(card2.homeX));
            }
        });

        // After the homeY sort, the stable homeX sort leaves cards ordered by homeX with homeY
        // breaking ties. encodeCards writes them in that order as a single card list, with no pile
        // separator.
        String rawText = encodeCards(cards);
        String unhashedGame;

        // Load game parameters
        {
            // Parse header
            final String movesBinary = headerString.substring(0, 18);
            final String scoreBinary = headerString.substring(18, 48);
            final String timeBinary = headerString.substring(48);

            final int gameMoves = Integer.parseInt(movesBinary, 2);
            final int gameScore = Integer.parseInt(scoreBinary, 2);
            final long gameTime = Long.parseLong(timeBinary, 2); // Time in seconds

            // checksum is a subclass hook that receives the header, the card text and the link
            // parameters.
            final String fullContent = checksum(formatHeader(gameScore, gameMoves, gameTime) + rawText, params);

            // Store challenge info

            final String challengerName = params.get(ChallengeLinkHandler.ChallengeParam.challengerParam.getName()).replaceAll(headerDelim, "").replaceAll(hashMark, "").replaceAll(tildeMark, "");

            // The name has its backquotes, hashes and tildes removed so it cannot break the split
            // in parseImportedHeader, and it then fills the tilde slot. A link without a
            // challenger parameter throws from replaceAll on null.
            unhashedGame = fullContent.replace(tildeMark, challengerName);
        }

        // Any earlier import file is replaced.
        final FileHandle fileHandle = GameFiles.localFile(importPath);

        if (fileHandle.exists()) {
            fileHandle.delete();
        }

        GameFiles.writeTextFile(unhashedGame, importPath);

        AppFacade.log("Converted link " + link + " to file: " + unhashedGame);
        return true;
    }

    /**
     * Refreshes the layout and then decides on an ad. There is none on the first show, in the
     * tutorial or right after an import. Otherwise, if an ad load was requested, a house ad is
     * shown with probability houseAdChance when HouseAdLoader.pick() finds one, and AdManager
     * decides in every other case. isImportMode is cleared afterwards, so the next show can have
     * an ad.
     */
    public void onShowScreen(boolean showMenu) {
        refreshLayout();

        if (isFirstShow) {
            // Don't show ads on first show

            isFirstShow = false;
        } else {
            if (AdManager.isEnabled() && !isTutorial && !isImportMode) {
                if (AdManager.isLoadRequested()) {
                    if (new Random().nextFloat() < houseAdChance && HouseAdLoader.pick() != null)
                        AppFacade.showHouseAd();
                    else
                        AdManager.showIfAllowed(GameEvent.NEW_GAME);
                }
            }
        }

        isImportMode = false;
    }

    /**
     * Asks the player to confirm, then on the render thread marks the tutorial active, hides the
     * bottom bar and deals a new game. The tutorial is marked active before the deal, so newGame
     * runs with isTutorial already set.
     */
    public void askStartTutorial() {
        final Runnable yesTask = new Runnable() {
            @Override
            public void run() {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        tutorialStarted = true;

                        setTutorialActive();

                        // Track analytics event and continue to game screen

                        PlatformBridge.hideBottomBar();

                        newGame(false);

                        GameEvents.trackTutorialStart(tutorialStarted);
                    }
                };

                Gdx.app.postRunnable(runnable);
            }
        };

        // Show prompt dialog

        Dialogs.showButtonDialog(Dialogs.createYesNoDialog("Begin Tutorial?", "Would you like to start the tutorial? You will lose any progress you have on the current deal.", yesTask, null));
    }

    /**
     * Polls on a background thread every 200 ms while PurchaseStore.isStoreReady() returns null,
     * which the loop treats as still loading. When it reports true, the shareUrl product is
     * purchased; when it reports false, nothing happens.
     */
    public void awaitShareReady() {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                while (PurchaseStore.isStoreReady() == null) {
                    // Store is loading

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (PurchaseStore.isStoreReady()) {
                    PurchaseStore.purchase(shareUrl);
                }
            }
        };

        thread.start();
    }

    /**
     * Updates the drag stack's location using the pointer location.
     */
    public void updateDrag() {
        // Input y counts from the top, so it is flipped with the screen height before conversion
        // to uiView coordinates; subtracting dragOrigin keeps the grab offset.
        final Vector2 point = new Vector2(Gdx.input.getX(0), AppFacade.getScreenHeight() - Gdx.input.getY(0));
        final Vector2 point2 = uiView.stageToLocalCoordinates(point);

        dragStack.setCardPositions(point2.x - dragOrigin.x, point2.y - dragOrigin.y);
    }

    /**
     * During a tutorial, the message is measured again before the board relayout, and the current
     * step is drawn again over the new positions.
     */
    public void onRelayout() {
        if (isTutorial) {
            layoutMessage();
            refreshLayout();
            showTutorialStep();
        } else {
            refreshLayout();
        }
    }

    /**
     * Drops the drag stack on the allowed pile it overlaps most, or snaps it back.
     */
    public void finishDrag(ArrayList<CardSlot> targets) {
        // Cleared first, so the next render frame no longer treats the stack as being dragged.
        isDragging = false;

        // Only the rectangle of the stack's first card is tested for overlap.
        final Rectangle dragBounds = new Rectangle(dragStack.getFirstX(), dragStack.getFirstY(), dragStack.getCardWidth(), dragStack.getCardHeight());
        CardSlot maxPile = null;
        Rectangle maxRect = null;
        boolean inPile = false;
        boolean touched = false;

        final CardSlot startPile = dragStack.getCards().get(0).getPile();

        for (final CardSlot pile : targets) {
            if (pile.equals(startPile)) {
                // Same pile; skip

                continue;
            }

            final Vector2 pileLoc = pile.getPosition();
            final Rectangle pileRect = new Rectangle(pileLoc.x, pileLoc.y, pile.getWidth(), pile.getHeight());

            // touched records any overlap with another target, legal or not, so a release over
            // illegal piles only plays the bad-move sound.
            if (pileRect.overlaps(dragBounds)) {
                if (pile.canPlaceCard(dragStack.getCards().get(0)) && pile.canAccept(dragStack) && canDrop(dragStack, pile) && isTutorialAllowed(pile)) {
                    // Check whether this pile is the one with the maximum overlap rectangle

                    if (maxRect == null) {
                        maxRect = new Rectangle();
                        Intersector.intersectRectangles(pileRect, dragBounds, maxRect);

                        // The first legal pile has to be covered over more than a fifth of its
                        // area. A 100 x 140 pile needs more than 2800 square units, so a 60 x 50
                        // overlap of 3000 counts. Later legal piles only need more overlap than
                        // the current best.
                        if (maxRect.area() > pile.getHeight() * pile.getWidth() / 5) {
                            maxPile = pile;

                            inPile = true;
                        } else {
                            maxRect = null;

                            inPile = false;
                        }
                    } else {
                        final Rectangle tempRect = new Rectangle();
                        Intersector.intersectRectangles(pileRect, dragBounds, tempRect);

                        if (tempRect.area() > maxRect.area()) {
                            Intersector.intersectRectangles(pileRect, dragBounds, maxRect);

                            maxPile = pile;
                        }

                        inPile = true;
                    }
                }

                touched = true;
            }
        }

        final boolean tutorialNearDrop = inPile;

        // Order: apply the drop, reposition the source pile, then call onCardMoved. In a tutorial
        // the stack goes back to the stage before onCardMoved, which can advance to the next step.
        if (inPile) {
            applyDrop(dragStack, maxPile);

            startPile.updatePosition();

            if (isTutorial) {
                dragStack.moveToStage();
            }

            onCardMoved(dragStack.getCards().get(0), startPile, maxPile);
        } else if (touched) {
            playBadMoveSound();
        }

        // A missed drop returns the cards to their pile and draws the current tutorial step again.
        if (!inPile) {
            dragStack.snapToOrigin();

            if (isTutorial) {
                showTutorialStep();
            }
        }

        // Skipped only for a tutorial drop, whose stack has already gone back to the stage.
        if (!isTutorial || !tutorialNearDrop) {
            dragStack.moveToStage();
        }

        // null tells render that no drag is in progress.
        dragStack = null;
    }

    /**
     * Measures the tallest message the tutorial will need. The label is given the longest
     * remaining step text and wrapped to the window width minus two large-font margins, and its
     * height becomes headerHeight. With no steps left, it measures whatever text the label already
     * holds.
     */
    public void layoutMessage() {
        if (!tutorialSteps.isEmpty()) {
            final TutorialStep currentStep = tutorialSteps.get(0);

            // Get largest step message

            int maxLength = -1;

            for (final TutorialStep step : tutorialSteps) {
                if (step.message.length() > maxLength) {
                    maxLength = step.message.length();

                    messageLabel.setText(step.message);
                }
            }
        }

        AppFacade.getSettings();
        final Vector2 windowSize = getWindowSize();
        messageLabel.setWidth(windowSize.x - Fonts.getLargeSize() * 2);
        messageLabel.setWrap(true);

        headerHeight = Fonts.measureText(messageLabel, true).height;
    }

    /**
     * Packs a bit string into alphabet characters, 6 bits each, so 001010 becomes "a". The length
     * has to be a multiple of 6 or the last substring throws; encodeProgress passes 18, 30 and 12
     * bits.
     */
    public final String encodeString(final String localString) {
        final String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_"; // 64 characters

        final StringBuilder builder = new StringBuilder();

        for (int i = 0; i < localString.length();) {
            // Get string slice

            final String stringSlice = localString.substring(i, i + 6);
            i += 6;

            // Index slice character

            final int charIndex = Integer.parseInt(stringSlice, 2);

            builder.append(chars.charAt(charIndex));
        }

        return builder.toString();
    }

    /**
     * Updates the message label and highlights piles and cards depending on the
     * current tutorial step.
     */
    public void showTutorialStep() {
        layoutTutorialShade();

        messageLabel.setWrap(true);

        messageLabel.setText(currentStep.message);

        final TextSize bounds = Fonts.measureText(messageLabel, true);

        // Takes at least headerHeight, so every step gets the height of the longest step.
        messageLabel.setHeight(Math.max(headerHeight, bounds.height));
        messageLabel.setAlignment(Align.center);
        // The overlay height is (headerHeight + large font size) x 1.2; values of 100 and 40 give
        // 168.
        shadeOverlay.setHeight(computeHeaderHeight());

        // Populate pile list if resizing tutorial

        if (currentStep.keys != null && currentStep.piles == null) {
            // Get actual piles from keys

            currentStep.piles = new ArrayList<CardSlot>();

            // Keys are card codes for parseCard, and each one resolves to the pile that holds that
            // card now. This runs once per step, because piles stays set afterwards, so redraws
            // after a relayout reuse the same piles. A key that matches no card throws in
            // findPile.
            for (final String key : currentStep.keys) {
                currentStep.piles.add(findPile(key));
            }
        }

        // Populate drag stack list if resizing tutorial

        if (currentStep.values != null && currentStep.cards == null) {
            // Get actual stacks from values

            currentStep.cards = new ArrayList<CardStack>();

            // Each value is a card code; createDragFromCard moves that card out of its pile into a
            // new stack for this step.
            for (final String value : currentStep.values) {
                currentStep.cards.add(createDragFromCard(value));
            }
        }

        // Every card is made untouchable, and then only the first card of each step stack is
        // enabled again.
        for (final Card a : new ArrayList<Card>(allCards)) {
            a.setTouchable(Touchable.disabled);
        }

        // Highlight empty piles

        for (final CardSlot pile : currentStep.piles) {
            // Highlight pile and cards

            if (pile.cards.isEmpty()) {
                // Add highlight to pile

                pile.setZIndex(pile.getZIndex() + tutorialZBoost);

                // A single highlightImage actor serves every pile. It is placed on each empty step
                // pile just below the pile's raised z index, and removed when the loop meets a
                // non-empty pile.
                pile.getParent().addActor(highlightImage);
                highlightImage.setSize(pile.getWidth(), pile.getHeight());
                highlightImage.setX(pile.getX());
                highlightImage.setY(pile.getY());

                highlightImage.setZIndex(pile.getZIndex() - 1);
            } else {
                // Highlight top card

                highlightImage.remove();

                pile.topCard().setZIndex(pile.getZIndex() + tutorialZBoost);
            }
        }

        for (final CardStack s : currentStep.cards) {
            // Stack cards are raised by tutorialZBoost above the shade and then wiggled.
            s.getCards().get(0).setTouchable(Touchable.enabled);

            for (final Card a : new ArrayList<Card>(s.getCards())) {
                a.setZIndex(a.getZIndex() + tutorialZBoost);
            }

            s.wiggleCards();
        }

        if (tutorialHint != null) {
            tutorialHint.setZIndex(1000);
        }
    }

    /**
     * Encodes the game to a string.
     */
    public final String encodeProgress() {
        // Get cards map

        final ArrayList<Card> list = new ArrayList<Card>();

        // Collects one card per suit and rank in enum order, skipping ANY. convertLink rebuilds
        // its deck in the same order, which is what ties each code to its card. A rank and suit
        // that is not in allCards adds no code.
        for (final Card.Suit s : Card.Suit.values()) {
            if (s == Card.Suit.ANY) {
                continue;
            }

            for (final Card.Rank r : Card.Rank.values()) {
                if (r == Card.Rank.ANY) {
                    continue;
                }

                for (final Card a : allCards) {
                    if (a.getRank() == r && a.getSuit() == s) {
                        list.add(a);
                        break;
                    }
                }
            }
        }

        // Iterate over cards

        final StringBuilder builder = new StringBuilder();
        // Writing always uses 10 bits for homeX, which matches the version=2 parameter that
        // buildChallengeUrl adds.
        cardCodeBits = 10;

        for (final Card c : list) {
            // Each card takes 10 + 1 + 7 = 18 bits, or three characters; homeX 20, movable and
            // homeY 3 give 0000010100, 1 and 0000011. padLeft never shortens, so a value wider
            // than its field makes the code longer.
            String code = padLeft(Integer.toBinaryString(c.homeX), cardCodeBits);

            if (c.isMovable()) {
                code += "1";
            } else {
                code += "0";
            }

            code += padLeft(Integer.toBinaryString(c.homeY), 7);

            builder.append(encodeString(code));
        }

        // Encode moves, score and time

        String movesString = padLeft(Integer.toBinaryString(moves), 18);
        String scoreString = padLeft(Integer.toBinaryString(score), 30);
        String timeString = padLeft(Long.toBinaryString(elapsedSeconds), 12);

        // These substrings keep only the first 18, 30 and 12 characters of moves, score and time,
        // so the header stays at 60 bits.
        movesString = movesString.substring(0, 18);
        scoreString = scoreString.substring(0, 30);
        timeString = timeString.substring(0, 12);

        builder.append(encodeString(movesString));
        builder.append(encodeString(scoreString));
        builder.append(encodeString(timeString));

        return builder.toString();
    }

    public void shareChallengeAndWait() {
        shareGame();

        awaitShareReady();
    }

    /**
     * Applies decodeChar to each character; each one has to be in the alphabet, or decodeChar's
     * substring throws.
     */
    public final String decodeString(final String localString) {
        final StringBuilder builder = new StringBuilder();

        for (int i = 0; i < localString.length();) {
            String currentChar = localString.substring(i, i + 1);
            i += 1;

            builder.append(decodeChar(currentChar));
        }

        return builder.toString();
    }

    /**
     * Drops the import flag in memory and in prefs, and deletes the file at importPath.
     */
    public void clearImportedGame() {
        hasImportedGame = false;

        Prefs.putBoolean(importedGameExistsKey, false);
        Prefs.commit();

        GameFiles.localFile(importPath).delete();
    }

    /**
     * Leaves tutorial mode at once. A background thread then waits one second, toggles the bottom
     * bar, shows the congratulation unless the tutorial was skipped, and stores TutorialDone in
     * prefs.
     */
    public void finishTutorial() {
        isTutorial = false;

        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                AppFacade.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        PlatformBridge.toggleBottomBar();
                    }
                });

                if (!skipTutorial) {
                    Dialogs.showButtonDialog(Dialogs.createMessageDialog("Good Job!", "Now try to finish the rest of the game by yourself."));

                    GameEvents.trackTutorialComplete(tutorialStarted);
                }

                tutorialDone = true;

                Prefs.putBoolean("TutorialDone", true);
                Prefs.commit();
            }
        }.start();
    }

    /**
     * Deletes both the save and its backup, so loadSavedGame has nothing left to fall back on.
     */
    public void clearSavedGame() {
        hasSavedGame = false;

        Prefs.putBoolean(savedGameExistsKey, false);
        Prefs.commit();

        GameFiles.localFile(savedGameFile).delete();
        GameFiles.localFile(tempSavedGameFile).delete();

        AppFacade.log("Removed saved game!");
    }

    /**
     * Returns the ideal pile to drop the given card into. The stack must not be
     * added to the stage at this point.
     */
    public CardSlot findTargetPile(Card dragCard, CardStack dragStack) {
        // findPiles returns null when no pile fits; otherwise the best-ranked pile comes first.
        ArrayList<CardSlot> allPiles = findPiles(dragCard, dragStack);

        return allPiles != null ? allPiles.get(0) : null;
    }

    /**
     * Gives each stats cell a third of the screen width, as buildHud does when it creates the
     * cells.
     */
    public void resizeCells() {
        AppFacade.getSettings();
        final float cellWidth = AppFacade.getScreenWidth();
        final float colWidth = cellWidth / 3;

        for (final Cell c : statsTable.getCells()) {
            c.width(colWidth);
        }
    }

    @Override
    public void applyOrientation() {
        // Only flags the change; the next resize call does the relayout.
        relayoutPending = true;
    }

    /**
     * Matches on rank and suit against a copy of allCards and returns the first match, or null
     * when none matches.
     */
    public Card findCard(final String string) {
        // Parse card

        final Card parsedCard = parseCard(string);

        for (final Card c : new ArrayList<Card>(allCards)) {
            if (c.rank == parsedCard.rank && c.suit == parsedCard.suit) {
                return c;
            }
        }

        return null; // Card not found
    }

    public void refreshShare() {
        shareGame();

        PurchaseStore.restorePurchases();
    }

    /**
     * The key has to name a card in allCards: for an unknown key, findCard returns null and
     * getPile throws.
     */
    public CardSlot findPile(final String keyName) {
        // Find the card and return its pile

        final Card card = findCard(keyName);

        return card.getPile();
    }

    /**
     * Restarts an existing clockTimer only when it is stopped; before startClock has created a
     * timer, it does nothing.
     */
    public void startTimer() {
        if (clockTimer != null) {
            if (!timerRunning) {
                timerRunning = true;
                clockTimer.start();
            }
        }
    }

    /**
     * Builds a drag stack starting at the card with the given code.
     */
    public CardStack createDragFromCard(String cardCode) {
        // Parse card

        CardStack newStack = new CardStack();

        // Same precondition as findPile: the code has to match a card in allCards.
        Card c = findCard(cardCode);
        c.getPile().transferFrom(c, newStack);

        return newStack;
    }

    public void resetDragFlags() {
        isCardsFlipped = false;
        isGameOver = false;

        startTimer();
    }

    @Override
    public void create() {
        isFirstShow = true;

        // updateCardSize reads Gdx.graphics, so it runs after the base setup.
        super.create();

        updateCardSize();
    }

    /**
     * Lists every other pile that would legally take the stack, best first, or returns null after
     * snapping the stack back with the bad-move sound. Piles are tested in cyclic order starting
     * after the card's own pile, so with four piles and the card in pile 2 the order is 3, 0, 1.
     */
    public ArrayList<CardSlot> findPiles(Card c, CardStack s) {
        final ArrayList<CardSlot> list = new ArrayList<CardSlot>();

        // Check the piles after the card's own pile, wrapping around
        final int startIndex = piles.indexOf(c.getPile());

        for (int offset = 0; offset < piles.size(); offset += 1) {
            if (offset != 0) {
                final CardSlot pile = piles.get((startIndex + offset) % piles.size());

                if (pile.canPlaceCard(c) && pile.canAccept(s) && canDrop(s, pile) && isTutorialAllowed(pile)) {
                    list.add(pile);
                }
            }
        }

        if (list.isEmpty()) {
            s.snapToOrigin();
            playBadMoveSound();
            return null;
        }

        // Highest priority first; non-empty piles rank one higher
        Collections.sort(list, new Comparator<CardSlot>() {
            // Sorts by descending rank, where rank is getIndex() plus one for a non-empty pile. An
            // empty pile at index 5 and a non-empty one at index 4 both rank 5; the sort is
            // stable, so their walk order decides between them.
            @Override
            public int compare(CardSlot pile1, CardSlot pile2) {
                final boolean empty1 = pile1.cards.isEmpty();
                final int priority1 = pile1.getIndex();
                final int rank1 = !empty1 ? priority1 + 1 : priority1;

                final boolean empty2 = pile2.cards.isEmpty();
                final int priority2 = pile2.getIndex();
                final int rank2 = !empty2 ? priority2 + 1 : priority2;

                return Integer.valueOf(rank1).compareTo(Integer.valueOf(rank2)) * -1;
            }
        });

        AppFacade.log(list.toString());

        return list;
    }

    /**
     * Returns the character 32 places further on in the alphabet, wrapping round, so "0" becomes
     * "w" and "w" becomes "0"; applying it twice gives back the input. An unknown character has
     * index -1, and substring then throws.
     */
    public final String decodeChar(final String code) {
        final String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_"; // 64 characters
        final String shift = "wxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_0123456789abcdefghijklmnopqrstuv"; // Shifted by half of length

        // Find character index

        final int characterIndex = chars.indexOf(code);

        // Find shifted character

        return shift.substring(characterIndex, characterIndex + 1);
    }

    /**
     * Stores score, moves and time in prefs, copies the current save file to tempSavedGameFile,
     * then writes each pile as encodeCards text joined by "s". The copy is made before the write,
     * so a broken new file still leaves the previous state for loadSavedGame.
     */
    public void saveGame() {
        hasSavedGame = true;

        Prefs.putBoolean(savedGameExistsKey, true);

        Prefs.putInt(savedScoreKey, score);
        Prefs.putInt(savedMovesKey, moves);
        Prefs.putLong(savedTimeKey, elapsedSeconds);

        Prefs.commit();

        // Backup current saved game, if it exists

        final FileHandle fileHandle = GameFiles.localFile(savedGameFile);

        if (fileHandle.exists()) {
            final FileHandle tempHandle = GameFiles.localFile(tempSavedGameFile);

            tempHandle.delete();

            fileHandle.copyTo(tempHandle);
        }

        final StringBuilder builder = new StringBuilder();

        // Make pile string

        final int pileCount = piles.size();

        // Empty piles write empty segments, which keeps each segment at its pile's index.
        // String.split later drops trailing empty segments, which is why the loaders treat missing
        // segments as empty piles.
        for (int pileIndex = 0; pileIndex < pileCount; pileIndex += 1) {
            if (pileIndex != 0) {
                builder.append(pileSep);
            }

            builder.append(encodeCards(piles.get(pileIndex).cards));
        }

        GameFiles.writeTextFile(builder.toString(), savedGameFile);

        AppFacade.log("Saved game: " + builder.toString());
    }

    /**
     * Runs checkAutoFinish once, after delta seconds, on a new libGDX Timer.
     */
    public void scheduleCheck(final float delta) {
        new Timer().scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                checkAutoFinish();
            }
        }, delta);
    }

    public void buildShareUrl() {
        // The base ends with "?" so that buildChallengeUrl can append parameters directly; the app
        // name goes into the host in lower case.
        challengeBaseUrl = "https://deal." + appName.toLowerCase() + ".cardgames.example/challenge?";
    }

    /**
     * Toggles the bottom bar when both the press and the release land outside cards and piles.
     * stageTouchPending links the two halves: a press on a card clears it, and during a tutorial
     * the release does nothing and leaves it set.
     */
    public void addStageListener() {
        stage.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                AppFacade.log("touchDown stage at " + x + "," + y);

                if (!(event.getTarget() instanceof Card) && !(event.getTarget() instanceof CardSlot)) {
                    stageTouchPending = true;

                    return true;
                } else {
                    stageTouchPending = false;
                }

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (!(event.getTarget() instanceof Card) && !(event.getTarget() instanceof CardSlot)) {
                    if (stageTouchPending) {
                        if (!isTutorial) {
                            PlatformBridge.toggleBottomBar();

                            AppFacade.log("touchUp stage at " + x + "," + y);
                            stageTouchPending = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * The mode is stored by ordinal, and loadPrefs reads it back by position in
     * InputMode.values(), so reordering the enum changes the meaning of stored choices.
     */
    public void setTouchMode(InputMode touchMode) {
        final InputMode oldTouchMode = this.touchMode;

        this.touchMode = touchMode;

        Prefs.putInt(touchModeKey, touchMode.ordinal());
        Prefs.commit();

        AppFacade.log("Touch mode = " + this.touchMode);

        GameEvents.trackChangeTouchMode(oldTouchMode, touchMode);
    }

    /**
     * Installs the store with a single entitlement for shareUrl. Accepting it disables ads and
     * refreshes the layout on the render thread.
     */
    public void shareGame() {
        final ArrayList<PurchaseOffer> purchaseOffers = new ArrayList<PurchaseOffer>();

        final PurchaseOffer offer = PurchaseStore.createEntitlement(shareUrl, new KeyValueBase() {
            @Override
            public void onPromptAccepted() {
                // Disable ads

                AdManager.disableAds();

                final Runnable storeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout();
                    }
                };

                // Refresh interface

                Gdx.app.postRunnable(storeRunnable);
            }
        });

        purchaseOffers.add(offer);

        // Create store, if necessary

        PurchaseStore.installStore(AppFacade.isLoggingEnabled(), purchaseOffers, getStoreName(), false);
    }

    /**
     * Appends the game, challenger and version=2 parameters to challengeBaseUrl, which
     * buildShareUrl must have set. The game value is encodeProgress shifted by decodeString and
     * uses only letters, digits, "-" and "_", so it needs no escaping. The name is URL-encoded, or
     * used raw if UTF-8 is unavailable.
     */
    public String buildChallengeUrl(final String challengerName) {
        String encodedName;

        try {
            encodedName = URLEncoder.encode(challengerName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedName = challengerName;
        }

        String url = challengeBaseUrl;
        url = url + ChallengeLinkHandler.ChallengeParam.gameParam.getName() + "=" + decodeString(encodeProgress());
        url = url + "&";
        url = url + ChallengeLinkHandler.ChallengeParam.challengerParam.getName() + "=" + encodedName;
        url = url + "&version=2";
        return url;
    }

    /**
     * Creates new HUD labels and a stats table of three equal columns, each a third of the screen
     * width. The time cell holds only its value, without a caption.
     */
    public void buildHud() {
        // Build HUD

        movesValue = Fonts.createMediumLabel("0", true);

        timeValue = Fonts.createMediumLabel("0:00", true);

        scoreValue = Fonts.createMediumLabel("0", true);

        statsTable = new ScalableTable(GameApp.skin);

        movesCaption = Fonts.createMediumLabel("Moves: ", true);
        timeCaption = Fonts.createMediumLabel("Time: ", true);
        scoreCaption = Fonts.createMediumLabel("Score: ", true);

        // Layout stats table

        final Table movesTable = new ScalableTable(GameApp.skin);
        final Table timeTable = new ScalableTable(GameApp.skin);
        final Table scoreTable = new ScalableTable(GameApp.skin);

        movesTable.add(movesCaption);
        movesTable.add(movesValue);

        timeTable.add(timeValue);

        scoreTable.add(scoreCaption);
        scoreTable.add(scoreValue);

        movesTable.center();
        timeTable.center();
        scoreTable.center();

        final float width = AppFacade.getScreenWidth() / 3;
        statsTable.add(movesTable).width(width).padTop(5);
        statsTable.add(timeTable).width(width).padTop(5);
        statsTable.add(scoreTable).width(width).padTop(5);

        AppFacade.isDebug();
    }

    @Override
    public void markNotFirstLoad() {
        super.markNotFirstLoad();
    }

    /**
     * Joins score, moves and time with backquotes and ends with the name slot and the hash;
     * formatHeader(120, 85, 300) gives 120`85`300`~#. parseImportedHeader splits it back apart.
     */
    public String formatHeader(final int gameScore, final int gameMoves, final long gameTime) {
        return gameScore + headerDelim + gameMoves + headerDelim + gameTime + headerDelim + tildeMark + hashMark;
    }

    /**
     * headings and values are matched by position: the first option shares stats, and the second
     * asks for a name and then sends a challenge.
     */
    public void showShareMenu() {
        // Build list

        ArrayList<String> headings = new ArrayList<String>();
        headings.add("Share Stats");
        headings.add("Challenge a Friend");

        ArrayList<KeyValueBase> values = new ArrayList<KeyValueBase>();

        values.add(new KeyValueBase() {
            @Override
            public void onPromptAccepted() {
                PlatformBridge.shareStats(buildStatsText());
            }
        });

        values.add(new KeyValueBase() {
            @Override
            public void onPromptAccepted() {
                promptChallengerName();
            }
        });

        if (AppFacade.isToastOff()) {
            AppFacade.showOptionsNoTitleWithExtra(headings, values, PlatformBridge.getCached("WinScreenController"));
        } else {
            AppFacade.showOptionsNoTitle(headings, values);
        }
    }

    /**
     * Writes each card as rank value - 1, suit value - 1, a 1 or 0 movable flag, homeX and homeY,
     * joined by "i", with cards joined by "c". Rank value 13, suit value 4, movable, at 40 and 7
     * gives "12i3i1i40i7"; an empty list gives an empty string.
     */
    public String encodeCards(final ArrayList<Card> cards) {
        final StringBuilder builder = new StringBuilder();
        final int cardCount = cards.size();

        for (int cardIndex = 0; cardIndex < cardCount; cardIndex += 1) {
            final Card c = cards.get(cardIndex);

            if (cardIndex != 0) {
                builder.append(cardSep);
            }

            builder.append(c.rank.getValue() - 1);
            builder.append(itemSep);
            builder.append(c.suit.getValue() - 1);
            builder.append(itemSep);
            builder.append(c.isMovable() ? 1 : 0);
            builder.append(itemSep);
            builder.append(c.homeX);
            builder.append(itemSep);
            builder.append(c.homeY);
        }

        return builder.toString();
    }

    public String loadAbout() {
        String about = GameFiles.readInternalLines("shared_assets/about.txt");

        // Fill in blanks

        String year = "2021";

        try {
            year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
        } catch (Exception e) {
            e.printStackTrace();

            AppFacade.reportError(e);
        }

        about = about.replace("[copyright-year]", year);
        about = about.replace("[app-name]", appName);

        return about;
    }

    /**
     * Shows anything only while an imported challenge is active, using the header values that
     * parseImportedHeader stored.
     */
    public void showChallengeStats() {
        if (hasImportedGame) {
            Dialogs.showButtonDialog(Dialogs.createMessageDialog(
                    "Challenge Game",
                    "Challenger: " + challengerName + "\n" +
                            "Score: " + challengeScore + "\n" +
                            "Moves: " + challengeMoves + "\n" +
                            "Time: " + PlatformBridge.formatTime(challengeTime)
            ));
        }
    }

    public String challengeImageUrl() {
        return "https://reporting.cardgames.example/challenge_game_images/" + appName + "/challenge_game_link_image.jpg";
    }

    /**
     * Ends the game as lost: the clock stops, the lose sound plays, and the LOSE outcome is
     * recorded and reported.
     */
    public void finishGameLost() {
        isGameOver = true;

        stopClock();

        playSound(loseSound);

        // Analytics event
        endReason = GameEvents.GameOutcome.LOSE;
        GameEvents.trackLoseGame(score, moves, elapsedSeconds, undos, hints);
    }

    /**
     * Marks the game over and records each best that this game beats: a higher score, a shorter
     * time or fewer moves. With the 10000 defaults for time and moves, the first win sets both.
     * The result popup and the win sound follow 0.5 s later.
     */
    public void finishGameWon() {
        isGameOver = true;

        isNewBestScore = score > bestScore;
        isNewBestTime = elapsedSeconds < bestTime;
        isNewBestMoves = moves < bestMoves;

        if (isNewBestScore) {
            // Set new best score

            bestScore = score;

            Prefs.putInt(bestScoreKey, score);
        }

        if (isNewBestTime) {
            // Set new best time

            bestTime = elapsedSeconds;

            Prefs.putLong(bestTimeKey, bestTime);
        }

        if (isNewBestMoves) {
            // Set new best moves

            bestMoves = moves;

            Prefs.putInt(bestMovesKey, bestMoves);
        }

        Prefs.commit();

        final String scoreInfo = "Score: " + score + "\tBest Score: " + bestScore;
        // Formats the best time after any update; 300 seconds gives 5:00.
        final String timeInfo = (bestTime / 60) + ":" + String.format("%02d", (bestTime % 60));

        final String summary = scoreInfo + "\n" + "Time: " + timeValue.getText() + "\tBest Time: " + timeInfo;

        AppFacade.log("You finished!");

        stopClock();

        new Timer().scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                PlatformBridge.showResultPopup();

                playSound(winSound);

                AppFacade.setUpRatingDialog();
            }
        }, 0.5f);
    }

    /**
     * Loads the card style and back into SharedAssets before any deal; a new game starts only when
     * isLoaded is false.
     */
    @Override
    public void setupGame() {
        // Set card style and back

        AppFacade.log("Card style is " + cardStyle);
        AppFacade.log("Card back is " + cardBack);

        SharedAssets.loadCardStyle(cardStyle);
        SharedAssets.setCardBack(cardBack);

        // Start a new game if one is not loaded yet

        if (!isLoaded) {
            newGame(false);
        }
    }

    /**
     * On confirmation, empties the remaining steps so that drawNextTutorialStep takes its teardown
     * branch. It also sets skipTutorial, so finishTutorial leaves out the congratulation, and
     * reports tutorialDepth as the number of steps shown.
     */
    public void confirmSkipTutorial() {
        final Runnable yesTask = new Runnable() {
            @Override
            public void run() {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Clear remaining tutorial steps

                        tutorialSteps.clear();

                        skipTutorial = true;

                        drawNextTutorialStep();

                        GameEvents.trackTutorialSkip(tutorialStarted, tutorialDepth);
                    }
                };

                Gdx.app.postRunnable(runnable);
            }
        };

        // Show prompt dialog

        Dialogs.showButtonDialog(Dialogs.createYesNoDialog("Skip Tutorial?", "Are you sure you want to skip the tutorial? You can access it any time from the Settings menu.", yesTask, null));
    }

    /**
     * Stops the clock so time spent in the background is not counted; resume restarts it.
     */
    @Override
    public void pause() {
        super.pause();

        stopClock();
    }

    /**
     * Copies a challenge file over importPath and sets the import flags in memory and in prefs
     * before newGame runs, then reports a FILE import.
     */
    public void importSavedFile(FileHandle sourceHandle) {
        PlatformBridge.dismissResultPopup();

        // Delete existing handle

        final FileHandle destinationHandle = GameFiles.localFile(importPath);

        if (destinationHandle.exists()) {
            destinationHandle.delete();
        }

        sourceHandle.copyTo(destinationHandle);

        isImportMode = true;

        // Save imported game name

        hasImportedGame = true;

        Prefs.putBoolean(importedGameExistsKey, true);
        Prefs.commit();

        // Start a new game

        newGame(false);

        // Track analytics event and continue to game screen

        GameEvents.trackNewGame(endReason, true);

        GameEvents.trackImportChallenge(GameEvents.ShareType.FILE);
    }

    /**
     * Adds the shared_assets/ prefix to stored paths that lack it. Best time and moves default to
     * 10000, and touchSensitivity defaults to 5, or to 0 when AppFacade.isToastOff() is true.
     */
    @Override
    public void loadPrefs() {
        super.loadPrefs();

        // Card style and back

        cardStyle = Prefs.getString(cardStyleKey, "shared_assets/card_styles/default.png");

        if (!cardStyle.contains("shared_assets/")) {
            cardStyle = "shared_assets/" + cardStyle;
        }

        cardBack = Prefs.getString(cardBackKey, "shared_assets/card_backs/card_back_classic_navy_diamonds.png");

        if (!cardBack.contains("shared_assets/")) {
            cardBack = "shared_assets/" + cardBack;
        }

        // Input mode

        touchMode = InputMode.values()[Prefs.getIntOrDefault(touchModeKey, InputMode.TAP_OR_DRAG.ordinal())];

        // Scores

        bestScore = Prefs.getIntOrDefault(bestScoreKey, 0);
        bestTime = Prefs.getLong(bestTimeKey, 10000L);
        bestMoves = Prefs.getIntOrDefault(bestMovesKey, 10000);

        hasSavedGame = Prefs.getBoolean(savedGameExistsKey, false);

        touchSensitivity = Prefs.getIntOrDefault(touchSensitivityKey, !AppFacade.isToastOff() ? 5 : 0);
    }

    /**
     * Builds a debug tap token ending in a comma. For piles whose name contains DRAW, DISCARD or
     * TRASH the token is the pile name. Otherwise it is a rank letter or number followed by the
     * first character of the suit name, with a ten written as T as parseCard expects.
     */
    public String cardCode(Card card, CardSlot fromPile) {
        // Check discard pile

        if (fromPile.getName().contains("DRAW") || fromPile.getName().contains("DISCARD") || fromPile.getName().contains("TRASH")) {
            return fromPile.getName() + ",";
        }

        final Card.Rank rank = card.rank;
        String rankString = "";

        if (rank == Card.Rank.ACE || rank == Card.Rank.KING || rank == Card.Rank.QUEEN || rank == Card.Rank.JACK) {
            rankString = rank.getLabel().substring(0, 1);
        } else if (rank == Card.Rank.TEN) {
            rankString = "T";
        } else {
            rankString = Integer.toString(rank.getValue());
        }

        return rankString + card.suit.getName().substring(0, 1) + ",";
    }

    /**
     * On success, sets and persists the import flags, deals a new game and reports a LINK import.
     */
    public void importChallengeLink(String link) {
        PlatformBridge.dismissResultPopup();

        // Parse link

        try {
            // Any exception in convertLink ends up here and shows the link error dialog; the
            // import flags and the current game stay untouched, as they do after an update prompt.
            if (!convertLink(link)) return;
        } catch (Exception e) {
            e.printStackTrace();

            AppFacade.reportError(e);

            Dialogs.showButtonDialog(Dialogs.createMessageDialog("Link Error", "There was a problem with the link. Please try again."));
            return;
        }

        isImportMode = true;
        hasImportedGame = true;

        Prefs.putBoolean(importedGameExistsKey, true);
        Prefs.commit();

        // Start a new game

        newGame(false);

        // Track analytics event and continue to game screen

        GameEvents.trackNewGame(endReason, true);

        GameEvents.trackImportChallenge(GameEvents.ShareType.LINK);
    }

    @Override
    public void render() {
        // While dragging, the stack follows pointer 0 each frame and the release drops it on the
        // subclass targets. This runs before super.render, so the frame draws the new positions.
        if (isDragging) {
            if (dragStack == null) {
                // Not currently dragging

            } else {
                if (Gdx.input.isTouched(0)) {
                    updateDrag();
                } else {
                    finishDrag(getDragTargets());
                }
            }
        }

        super.render();
    }

    /**
     * Waits until ready is set. It then refreshes the layout after an orientation change, or while
     * neither the layout nor the initial layout is done. Exceptions are printed and swallowed, so
     * a failed layout pass does not end the app.
     */
    @Override
    public void resize(int width, int height) {
        try {
            super.resize(width, height);

            // Wait until loaded

            if (!ready) {
                return;
            }

            AppFacade.log("Resized to " + width + " x " + height);

            if (relayoutPending) {
                relayoutPending = false;

                if (isLayoutDone) {
                    pendingLayout = true;
                }

                onRelayout();
            } else {
                if (!isLayoutDone && !isInitialLayout) {
                    onRelayout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the clock only when the game is still running and its clock had started, so a deal
     * with no moves yet stays at 0:00.
     */
    @Override
    public void resume() {
        super.resume();

        // Restart timer only if the game is not over and it was running before

        if (!isGameOver && timerStarted) {
            startTimer();
        }
    }

    /**
     * Loads each .wav file under shared_assets/sounds/ into sounds, keyed by file name, which is
     * how the sound constants such as card_move.wav find them; other files are skipped. The
     * listing of the root directory is only logged.
     */
    @Override
    public void setupInput() {
        AppFacade.log("Attempting to load sounds...");

        final FileHandle[] soundsFiles = GameFiles.internalFile("shared_assets/sounds/").list();

        // List all files in directory

        FileHandle[] files = GameFiles.internalFile("/").list();

        for (final FileHandle f : files) {
            AppFacade.log(f.file().getAbsolutePath());
        }

        for (final FileHandle soundFile : soundsFiles) {
            AppFacade.log("Found sound: " + soundFile.name());

            if (soundFile.extension().equals("wav")) {
                sounds.put(soundFile.name(), Gdx.audio.newSound(soundFile));
            }
        }

        AppFacade.log("Loaded " + sounds.size() + " sounds!");
    }

    public float computeHeaderHeight() {
        AppFacade.getSettings();
        return (headerHeight + Fonts.getLargeSize()) * 1.2f;
    }

    /**
     * Starts the game clock, or starts the existing timer again if one is already running.
     * Otherwise elapsedSeconds is zeroed unless resumeTimer is set, and a new timer ticks every
     * second after a one-second delay.
     */
    public void startClock() {
        if (timerRunning) {
            if (clockTimer != null) {
                clockTimer.start();
                return;
            }
        }

        timerRunning = true;

        timerStarted = true;

        if (!resumeTimer) {
            // Reset timer

            elapsedSeconds = 0;
            timeValue.setText("0:00");
        }

        clockTimer = new Timer();

        final Timer.Task task = new Timer.Task() {
            @Override
            public void run() {
                final Thread runnable = new Thread() {
                    @Override
                    public void run() {
                        // The tick runs on the render thread and also stores the time in prefs
                        // each second, and loadSavedGame reads it back.
                        elapsedSeconds += 1;
                        timeValue.setText(elapsedSeconds / 60 + ":" + String.format("%02d", elapsedSeconds % 60));

                        Prefs.putLong(savedTimeKey, elapsedSeconds);
                        Prefs.commit();
                    }
                };

                Gdx.app.postRunnable(runnable);
            }
        };

        clockTimer.scheduleTask(task, 1f, 1f);
    }

    public void hint() {
        playSound(hintSound);

        hints += 1;
    }

    public void setTutorialActive() {
        isTutorial = true;
    }

    /**
     * Synchronized increment. The label update is posted to the render thread and reads moves when
     * it runs, so it shows the count at that moment.
     */
    public synchronized void incrementMoves() {
        moves += 1;

        Thread runnable = new Thread() {
            @Override
            public void run() {
                movesValue.setText(Integer.toString(moves));
            }
        };
        Gdx.app.postRunnable(runnable);
    }

    public void stopClock() {
        if (clockTimer != null) {
            if (timerRunning) {
                timerRunning = false;
                clockTimer.stop();
            }
        }
    }

    /**
     * Offers the tutorial once loading has finished. Yes runs the same activation as
     * askStartTutorial on the render thread; No stores TutorialDone and toggles the bottom bar.
     */
    @Override
    public void onAllLoaded() {
        final Runnable yesTask = new Runnable() {
            @Override
            public void run() {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        tutorialStarted = false;

                        setTutorialActive();

                        // Track analytics event and continue to game screen

                        PlatformBridge.hideBottomBar();

                        newGame(false);

                        GameEvents.trackTutorialStart(false);
                    }
                };

                Gdx.app.postRunnable(runnable);
            }
        };

        final Runnable noTask = new Runnable() {
            @Override
            public void run() {
                tutorialDone = true;

                Prefs.putBoolean("TutorialDone", true);
                Prefs.commit();

                PlatformBridge.toggleBottomBar();

                GameEvents.trackTutorialDecline();
            }
        };

        // Show prompt dialog

        Dialogs.showButtonDialog(Dialogs.createYesNoDialog("Tutorial?", "Do you want to learn how to play " + appName + "?", yesTask, noTask));
    }

    /**
     * Outside a tutorial every pile is allowed. During one, only the current step's piles are
     * allowed, which showTutorialStep resolves, so it must already have run for this step.
     */
    public boolean isTutorialAllowed(final CardSlot pile) {
        if (isTutorial) {
            return currentStep.piles.contains(pile);
        }

        return true;
    }

    /**
     * Takes back the last addScore delta plus a 25-point penalty and clamps the result at zero;
     * 115 after a +15 becomes 115 - 40 = 75. scoreHistory must not be empty, because remove at
     * index -1 throws.
     */
    public void undo() {
        // Take back the last score change

        final int previousScore = scoreHistory.remove(scoreHistory.size() - 1);

        score -= previousScore + 25; // Extra 25 point penalty for undoing

        if (score < 0) {
            score = 0;
        }

        final Thread runnable = new Thread() {
            @Override
            public void run() {
                scoreValue.setText(Integer.toString(score));
            }
        };

        Gdx.app.postRunnable(runnable);
    }

    /**
     * Passes null as the destination, so a subclass canDrop has to accept a null pile here.
     */
    public boolean isValidDrop(CardStack stack) {
        return canDrop(stack, null);
    }

    /**
     * Reads the import file. The header before the hash goes through parseImportedHeader, and the
     * card text after it uses the saved-game format. Cards get listeners and go into allCards
     * sorted by homeY, while the pile lists are only cleared. Any failure empties cards and piles,
     * clears the import flag so later calls skip the file, and reports a corrupt file.
     */
    public boolean loadImportedGame() {
        AppFacade.log("Can load imported game: " + hasImportedGame);

        boolean loaded = false;

        if (hasImportedGame) {
            final Card.Rank[] rankValues = Card.Rank.values();
            final Card.Suit[] suitValues = Card.Suit.values();

            try {
                allCards.clear();

                parseImportedHeader();

                final String rawString = GameFiles.readFileText(importPath).split(hashMark)[1];

                final ArrayList<String> piles = new ArrayList<String>(Arrays.asList(rawString.split(pileSep)));

                final int pileCount = GameScreen.this.piles.size();

                for (int pileIndex = 0; pileIndex < pileCount; pileIndex += 1) {
                    final CardSlot pile = GameScreen.this.piles.get(pileIndex);
                    pile.cards.clear();

                    if (pileIndex < piles.size()) {
                        // Parse pile

                        final String pileString = piles.get(pileIndex);

                        final ArrayList<String> cards = new ArrayList<String>(Arrays.asList(pileString.split(cardSep)));

                        for (final String cardString : cards) {
                            // Parse card

                            if (cardString.equals("")) {
                                continue;
                            }

                            final String[] properties = cardString.split(itemSep);
                            final Card.Rank rank = rankValues[Integer.parseInt(properties[0])];
                            final Card.Suit suit = suitValues[Integer.parseInt(properties[1])];
                            final boolean faceUp = properties[2].equals("1");

                            final int homeX = Integer.parseInt(properties[3]);
                            final int homeY = Integer.parseInt(properties[4]);

                            final Card theCard = new Card(rank, suit, faceUp);

                            addCardListener(theCard);
                            theCard.homeX = homeX;
                            theCard.homeY = homeY;
                            allCards.add(theCard);
                        }
                    }
                }

                AppFacade.log("Loaded challenge game: " + rawString);

                Collections.sort(allCards, new Comparator<Card>() {
                    @Override
                    public int compare(Card card1, Card card2) {
                        return Integer.valueOf(card1.homeY).compareTo(Integer.valueOf(card2.homeY));
                    }
                });

                loaded = true;
            } catch (Exception e) {
                e.printStackTrace();

                allCards.clear();

                for (final CardSlot p : piles) {
                    p.cards.clear();
                }

                hasImportedGame = false;

                Prefs.putBoolean(importedGameExistsKey, false);
                Prefs.commit();

                Dialogs.showButtonDialog(Dialogs.createMessageDialog("Corrupt Game File", "The challenge file could not be loaded because it is corrupt."));
            }
        }

        return loaded;
    }

    /**
     * Splits the text before the first hash on backquotes into score, moves, time and name.
     * Negative values are rejected, and parse errors also throw. A name left as a tilde becomes
     * "Unknown". The values go to prefs before the subclass hook applyImportedHeader receives all
     * the fields.
     */
    public void parseImportedHeader() throws Exception {
        final String text = GameFiles.readFileText(importPath);
        final String[] fields = text.split(hashMark)[0].split(headerDelim);

        challengeScore = Integer.parseInt(fields[0]);
        challengeMoves = Integer.parseInt(fields[1]);
        challengeTime = Long.parseLong(fields[2]);

        if (challengeScore < 0 || challengeMoves < 0 || challengeTime < 0L) {
            throw new Exception("Corrupt game file");
        }

        challengerName = fields[3];

        AppFacade.log(text);
        AppFacade.log(Arrays.toString(fields));

        if (challengerName.equals(tildeMark)) {
            challengerName = "Unknown";
        }

        Prefs.putInt(importedScoreKey, challengeScore);
        Prefs.putLong(importedTimeKey, challengeTime);
        Prefs.putInt(importedMovesKey, challengeMoves);
        Prefs.putString(challengerNameKey, challengerName);
        Prefs.commit();

        applyImportedHeader(fields);
    }

    public abstract void afterMove();

    public abstract void recordMove(Card card, CardSlot fromPile, CardSlot toPile);

    public abstract void checkAutoFinish();

    public abstract String encodeExport(String text);

    public abstract String checksum(String rawText, final HashMap<String, String> params);

    public abstract void applyImportedHeader(String[] fields);

    public abstract String buildStatsText();

    public abstract String getStoreName();

    /**
     * An empty list makes checkLoss end the game as lost.
     */
    public abstract ArrayList<CardStack> getAvailableMoves();

    public abstract void updateState();

    public abstract void openUpdateStore();

    /**
     * Undo button of the bottom bar.
     */
    public void hookUp() {
    }

    /**
     * Empty in this class and meant to be overridden; many paths here call it after changing the
     * board or the tutorial layout.
     */
    public void refreshLayout() {
    }
}
