package app.solitaire;

import java.util.Hashtable;

import app.analytics.Analytics;

/**
 * The Class GameEvents. A helper class for sending analytics events for customized solitaire events.
 *
 *
 */
public class GameEvents extends Analytics {

	/**
	 * Track event change background.
	 *
	 * @param previousBackground
	 *            the previous background
	 * @param newBackground
	 *            the new background
	 */
	public static void trackChangeBackground(String previousBackground, String newBackground) {
		// Hashtable rejects null values, so a null background name throws NullPointerException
		// instead of sending the event.
		Hashtable<EventParam, Object> params = new Hashtable<EventParam, Object>();
		params.put(ParamKey.previous, previousBackground);
		params.put(ParamKey.newValue, newBackground);
		// Both values go under the shared previous and new keys, as they do for card back and card
		// style changes.
		listener.onEvent(EventType.changeBackground, params);
	}

	/**
	 * Track event change card back.
	 *
	 * @param previousCardBack
	 *            the previous card back
	 * @param newCardBack
	 *            the new card back
	 */
	public static void trackChangeCardBack(String previousCardBack, String newCardBack) {
		// This has the same shape as trackChangeBackground, and neither card back string may be
		// null.
		Hashtable<EventParam, Object> params = new Hashtable<EventParam, Object>();
		params.put(ParamKey.previous, previousCardBack);
		params.put(ParamKey.newValue, newCardBack);
		listener.onEvent(EventType.changeCardBack, params);
	}

	/**
	 * Track event change card style.
	 *
	 * @param previousCardStyleName
	 *            the previous card style name
	 * @param newCardStyleName
	 *            the new card style name
	 */
	public static void trackChangeCardStyle(String previousCardStyleName, String newCardStyleName) {
		// Style names are sent as given; a null name fails in Hashtable.put.
		Hashtable<EventParam, Object> params = new Hashtable<EventParam, Object>();
		params.put(ParamKey.previous, previousCardStyleName);
		params.put(ParamKey.newValue, newCardStyleName);
		listener.onEvent(EventType.changeCardStyle, params);
	}

	/**
	 * Track event change the "sound mode" setting of the game.
	 *
	 * @param enabled
	 *            the enabled
	 */
	public static void trackChangeSoundMode(boolean enabled) {
		Hashtable<EventParam, Object> params = new Hashtable<EventParam, Object>();
		// This key comes from the base EventParam set, not ParamKey, and the boolean is boxed.
		params.put(EventParam.enabled, enabled);
		listener.onEvent(EventType.changeSoundMode, params);
	}

	/**
	 * Track event change touch mode.
	 *
	 * @param previous
	 *            the previous mode
	 * @param newMode
	 *            the new mode
	 */
	public static void trackChangeTouchMode(InputMode previous, InputMode newMode) {
		Hashtable<EventParam, Object> params = new Hashtable<EventParam, Object>();
		// Labels are sent instead of enum names, and a null mode throws before any event is
		// tracked.
		params.put(ParamKey.previous, previous.getLabel());
		params.put(ParamKey.newValue, newMode.getLabel());
		listener.onEvent(EventType.changeTouchMode, params);
	}

	/**
	 * Track event house ad clicked.
	 *
	 * @param app
	 *            the app
	 */
	public static void trackHouseAdClicked(AppInfo app) {
		Hashtable<EventParam, Object> params = new Hashtable<EventParam, Object>();
		// Impressions send the same two keys, so clicks and impressions share one shape.
		params.put(ParamKey.appId, app.id);
		params.put(ParamKey.app, app.name);
		listener.onEvent(EventType.houseAdClicked, params);
	}

	/**
	 * Track event house ad impression.
	 *
	 * @param app
	 *            the app
	 */
	public static void trackHouseAdImpression(AppInfo app) {
		Hashtable<EventParam, Object> params = new Hashtable<EventParam, Object>();
		params.put(ParamKey.appId, app.id);
		params.put(ParamKey.app, app.name);
		listener.onEvent(EventType.houseAdImpression, params);
	}

	/**
	 * Track event import challenge game.
	 *
	 * @param importType
	 *            the import type
	 */
	public static void trackImportChallenge(ShareType importType) {
		Hashtable<EventParam, Object> params = new Hashtable<EventParam, Object>();
		// The label, "Link" or "File", is sent rather than the enum constant.
		params.put(ParamKey.challengeImportType, importType.getLabel());
		listener.onEvent(EventType.importChallengeGame, params);
	}

	/**
	 * Track event lose game.
	 *
	 * @param score
	 *            the score
	 * @param moves
	 *            the moves
	 * @param time
	 *            the time
	 * @param undos
	 *            the undos
	 * @param hints
	 *            the hints
	 */
	public static void trackLoseGame(int score, int moves, long time, int undos, int hints) {
		Hashtable<EventParam, Object> params = new Hashtable<EventParam, Object>();
		params.put(ParamKey.score, score);
		params.put(ParamKey.moves, moves);
		// Time is a long and is boxed to Long, while the other counts are boxed to Integer.
		params.put(ParamKey.time, time);
		params.put(ParamKey.undos, undos);
		params.put(ParamKey.hints, hints);
		// Win events send the same five keys; only the event type differs.
		listener.onEvent(EventType.loseGame, params);
	}

	/**
	 * Track event new game.
	 *
	 * @param previousGameResult
	 *            the previous game result
	 * @param isChallengeGame
	 *            the is challenge game
	 */
	public static void trackNewGame(GameOutcome previousGameResult, boolean isChallengeGame) {
		Hashtable<EventParam, Object> params = new Hashtable<EventParam, Object>();
		// The outcome label ("Win", "Lose" or "Quit") is sent, and a null outcome throws here.
		params.put(ParamKey.previousGameOutcome, previousGameResult.getLabel());
		params.put(ParamKey.isChallengeGame, isChallengeGame);
		listener.onEvent(EventType.newGame, params);
	}

	/**
	 * Track event restart game.
	 *
	 * @param previousGameResult
	 *            the previous game result
	 * @param isChallengeGame
	 *            the is challenge game
	 */
	public static void trackRestartGame(GameOutcome previousGameResult, boolean isChallengeGame) {
		Hashtable<EventParam, Object> params = new Hashtable<EventParam, Object>();
		// The keys are identical to trackNewGame, so only the event type tells a restart from a
		// new game.
		params.put(ParamKey.previousGameOutcome, previousGameResult.getLabel());
		params.put(ParamKey.isChallengeGame, isChallengeGame);
		listener.onEvent(EventType.restartGame, params);
	}

	/**
	 * Track event share challenge game.
	 *
	 * @param shareType
	 *            the share type
	 * @param method
	 *            the method
	 */
	public static void trackShareChallenge(ShareType shareType, String method) {
		Hashtable<EventParam, Object> params = new Hashtable<EventParam, Object>();
		params.put(ParamKey.challengeShareType, shareType.getLabel());
		// The method string is stored as given; because of the Hashtable, a null method throws.
		params.put(ParamKey.shareMethod, method);
		listener.onEvent(EventType.shareChallengeGame, params);
	}

	/**
	 * Track event share stats.
	 *
	 * @param method
	 *            the method
	 */
	public static void trackShareStats(String method) {
		Hashtable<EventParam, Object> params = new Hashtable<EventParam, Object>();
		params.put(ParamKey.shareMethod, method);
		listener.onEvent(EventType.shareStats, params);
	}

	/**
	 * Track event tutorial complete.
	 *
	 * @param userInitiated
	 *            <code>true</code> if the user intentionally sought the tutorial
	 */
	public static void trackTutorialComplete(boolean userInitiated) {
		Hashtable<EventParam, Object> params = new Hashtable<EventParam, Object>();
		params.put(ParamKey.userInitiated, userInitiated);
		listener.onEvent(EventType.tutorialComplete, params);
	}

	/**
	 * Track event tutorial decline.
	 */
	public static void trackTutorialDecline() {
		// No parameters are sent: the listener receives null, not an empty table.
		listener.onEvent(EventType.tutorialDecline, null);
	}

	/**
	 * Track event tutorial skip.
	 *
	 * @param userInitiated
	 *            <code>true</code> if the user intentionally sought the tutorial
	 * @param tutorialDepth
	 *            the tutorial depth
	 */
	public static void trackTutorialSkip(boolean userInitiated, int tutorialDepth) {
		Hashtable<EventParam, Object> params = new Hashtable<EventParam, Object>();
		params.put(ParamKey.userInitiated, userInitiated);
		// The depth is sent as a boxed int alongside the user-initiated flag.
		params.put(ParamKey.tutorialDepth, tutorialDepth);
		listener.onEvent(EventType.tutorialSkip, params);
	}

	/**
	 * Track event tutorial start.
	 *
	 * @param userInitiated
	 *            <code>true</code> if the user intentionally sought the tutorial
	 */
	public static void trackTutorialStart(boolean userInitiated) {
		Hashtable<EventParam, Object> params = new Hashtable<EventParam, Object>();
		params.put(ParamKey.userInitiated, userInitiated);
		listener.onEvent(EventType.tutorialStart, params);
	}

	/**
	 * Track event win game.
	 *
	 * @param score
	 *            the score
	 * @param moves
	 *            the moves
	 * @param time
	 *            the time
	 * @param undos
	 *            the undos
	 * @param hints
	 *            the hints
	 */
	public static void trackWinGame(int score, int moves, long time, int undos, int hints) {
		Hashtable<EventParam, Object> params = new Hashtable<EventParam, Object>();
		params.put(ParamKey.score, score);
		params.put(ParamKey.moves, moves);
		params.put(ParamKey.time, time);
		params.put(ParamKey.undos, undos);
		params.put(ParamKey.hints, hints);
		listener.onEvent(EventType.winGame, params);
	}

	/**
	 * The Class EventType.
	 *
	 *
	 */
	public static class EventType extends Analytics.EventType {

		/**
		 * Instantiates a new event type.
		 */
		protected EventType() {
			// The null-name constructor exists only so this class can extend Analytics.EventType.
			// The constants are base-class instances, and no EventType object is built here.
			super(null);
		}

		/** The win game. */
		public static Analytics.EventType winGame = new Analytics.EventType("win_game");

		/** The lose game. */
		public static Analytics.EventType loseGame = new Analytics.EventType("lose_game");

		/** The new game. */
		public static Analytics.EventType newGame = new Analytics.EventType("new_game");

		/** The restart game. */
		public static Analytics.EventType restartGame = new Analytics.EventType("restart_game");

		/** The change background. */
		public static Analytics.EventType changeBackground = new Analytics.EventType("change_background");

		/** The change card style. */
		public static Analytics.EventType changeCardStyle = new Analytics.EventType("change_card_style");

		/** The change card back. */
		public static Analytics.EventType changeCardBack = new Analytics.EventType("change_card_back");

		/** The change touch mode. */
		public static Analytics.EventType changeTouchMode = new Analytics.EventType("change_touch_mode");

		/** The change sound mode. */
		public static Analytics.EventType changeSoundMode = new Analytics.EventType("change_sound_mode");

		/** The tutorial start. */
		public static Analytics.EventType tutorialStart = new Analytics.EventType("tutorial_start");

		/** The tutorial decline. */
		public static Analytics.EventType tutorialDecline = new Analytics.EventType("tutorial_decline");

		/** The tutorial skip. */
		public static Analytics.EventType tutorialSkip = new Analytics.EventType("tutorial_skip");

		/** The tutorial complete. */
		public static Analytics.EventType tutorialComplete = new Analytics.EventType("tutorial_complete");

		/** The view other solitaire app. */
		public static Analytics.EventType viewOtherSolitaireApp = new Analytics.EventType("view_other_solitaire_app");

		/** The share stats. */
		public static Analytics.EventType shareStats = new Analytics.EventType("share_stats");

		/** The import challenge game. */
		public static Analytics.EventType importChallengeGame = new Analytics.EventType("import_challenge_game");

		/** The share challenge game. */
		public static Analytics.EventType shareChallengeGame = new Analytics.EventType("share_challenge_game");

		/** The ad event that is sent when a house ad is viewed. */
		public static Analytics.EventType houseAdImpression = new Analytics.EventType("house_ad_impression");

		/** The ad event that is sent when a house ad is clicked. */
		public static Analytics.EventType houseAdClicked = new Analytics.EventType("house_ad_clicked");

		/**
		 * Forces static initialization of the constants.
		 */
		public static void init() {

		}

	}

	/**
	 * The Class ParamKey.
	 *
	 *
	 */
	public static class ParamKey extends EventParam {

		/**
		 * Instantiates a new param key.
		 */
		protected ParamKey() {
			// This follows the same pattern as EventType: only the static EventParam constants
			// carry names.
			super(null);
		}

		/** The score. */
		public static EventParam score = new EventParam("score");

		/** The moves. */
		public static EventParam moves = new EventParam("moves");

		/** The time. */
		public static EventParam time = new EventParam("time");

		/** The undos. */
		public static EventParam undos = new EventParam("undos");

		/** The hints. */
		public static EventParam hints = new EventParam("hints");

		/** The previous game result. */
		public static EventParam previousGameOutcome = new EventParam("previous_game_outcome");

		/** The is challenge game. */
		public static EventParam isChallengeGame = new EventParam("is_challenge_game");

		/** The previous. */
		public static EventParam previous = new EventParam("previous");

		/** The new. */
		public static EventParam newValue = new EventParam("new");

		/** The user initiated. */
		public static EventParam userInitiated = new EventParam("user_initiated");

		/** The tutorial depth. */
		public static EventParam tutorialDepth = new EventParam("tutorial_depth");

		/** The app id. */
		public static EventParam appId = new EventParam("app_id");

		/** The app. */
		public static EventParam app = new EventParam("app");

		/** The challenge share type. */
		public static EventParam challengeShareType = new EventParam("challenge_share_type"); // "Link" or "File",
		// equivalent to
		// ShareType enum

		/** The challenge import type. */
		public static EventParam challengeImportType = new EventParam("challenge_import_type");

		/** The method. */
		public static EventParam shareMethod = new EventParam("share_method");

		/**
		 * Forces static initialization of the constants.
		 */
		public static void init() {

		}
	}

	/**
	 * The Class GameOutcome.
	 */
	public enum GameOutcome {

		/** The win. */
		WIN("Win"),

		/** The lose. */
		LOSE("Lose"),

		/** The quit. */
		QUIT("Quit");

		/** The label. */
		public String label;

		/**
		 * Instantiates a new game outcome.
		 *
		 * @param label
		 *            the label
		 */
		private GameOutcome(String label) {
			// Labels are the strings sent in analytics events, so renaming one changes the tracked
			// values.
			this.label = label;
		}

		/**
		 * @return the label
		 */
		public String getLabel() {
			return this.label;
		}

	}

	/**
	 * The Enum ShareType.
	 */
	public enum ShareType {

		/** The link. */
		LINK("Link"),

		/** The file. */
		FILE("File");

		/** The label. */
		public String label;

		/**
		 * Instantiates a new share type.
		 *
		 * @param label
		 *            the label
		 */
		private ShareType(String label) {
			// These labels also serve as the challenge share and import type values.
			this.label = label;
		}

		/**
		 * @return the label
		 */
		public String getLabel() {
			return this.label;
		}

	}
}
