/*
 * Holds the view ids that the native screens look up, copied from the generated R so callers use
 * this class. Each field is a plain int, so a wrong constant still compiles, and the mistake shows
 * only when findViewById returns null at run time.
 */
package app.debug;

import com.brivoria.solitaire.pyramid.R;

/**
 * View ids looked up in the native screens, taken from the generated R.
 */
public final class Ids {
    public static final int aboutText = R.id.aboutText;
    public static final int rulesText = R.id.rulesText;
    public static final int appList = R.id.appList;
    public static final int houseAdImage = R.id.houseAdImage;
    public static final int continueButton = R.id.continueButton;
    public static final int imageGrid = R.id.imageGrid;
    public static final int sensitivityBar = R.id.sensitivityBar;
    public static final int sensitivityValue = R.id.sensitivityValue;
    /**
     * Titles, values, labels and my-best fields each come as a move, score and time trio in that
     * order; keep new fields in step across all four groups.
     */
    public static final int bestMoveTitle = R.id.bestMoveTitle;
    public static final int bestScoreTitle = R.id.bestScoreTitle;
    public static final int bestTimeTitle = R.id.bestTimeTitle;
    public static final int yourMoveValue = R.id.yourMoveValue;
    public static final int yourScoreValue = R.id.yourScoreValue;
    public static final int yourTimeValue = R.id.yourTimeValue;
    public static final int yourMoveLabel = R.id.yourMoveLabel;
    public static final int yourScoreLabel = R.id.yourScoreLabel;
    public static final int yourTimeLabel = R.id.yourTimeLabel;
    public static final int myBestMove = R.id.myBestMove;
    public static final int myBestScore = R.id.myBestScore;
    public static final int myBestTime = R.id.myBestTime;
    public static final int newBestLabel = R.id.newBestLabel;
    public static final int othersTitle = R.id.othersTitle;
    public static final int challengeOthersButton = R.id.challengeOthersButton;
    /**
     * Same value as app.consent.ViewIds.closeButton, as both read R.id.closeButton.
     */
    public static final int closeButton = R.id.closeButton;
    public static final int playButton = R.id.playButton;
    /**
     * A view id, separate from the R.drawable.trophy image that DrawableIds holds.
     */
    public static final int trophy = R.id.trophy;
}
