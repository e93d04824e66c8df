package app.solitaire;

import com.badlogic.gdx.Gdx;

import app.analytics.DynamicLinkHandler;
import app.core.AppFacade;
import app.platform.Dialogs;
import app.platform.GameFiles;
import app.platform.PurchaseStore;
import app.privacy.PrivacyManager;

/**
 * Libgdx implementation of actions triggered in response to deep link clicks.
 */
public abstract class ChallengeLinkHandler extends DynamicLinkHandler {

	/**
	 * Link actions handled by this class.
	 */
	public static class ChallengeAction extends LinkAction {

		/** The challenge action. */
		public static LinkAction challengeAction = new LinkAction("challenge");

		/**
		 * Forces static initialization of the constants.
		 */
		public static void init() {

		}

		protected ChallengeAction() {
			super(null);
		}
	}

	/**
	 * Link parameters read by this class.
	 */
	public static class ChallengeParam extends LinkParam {

		/** The game param. */
		public static LinkParam gameParam = new LinkParam("game");

		/** The challenger param. */
		public static LinkParam challengerParam = new LinkParam("challenger");

		/**
		 * Forces static initialization of the constants.
		 */
		public static void init() {

		}

		protected ChallengeParam() {
			super(null);
		}
	}

	/**
	 * Shows a dialog specifying why the passed dynamic link couldn't be imported into the game.
	 */
	public static void showInvalidChallengeLinkError() {
		Dialogs.showButtonDialog(Dialogs.createMessageDialog("Invalid Challenge Link",
				"The link you opened is not valid. Most likely a copy/paste error or it could have been modified."));
	}

	@Override
    public boolean handleAction(final Object link, LinkAction action) {
		// Identity comparison works because each action is a single shared static instance.
		if (action == ChallengeLinkHandler.ChallengeAction.challengeAction) {
			// Both game and challenger are required, and a missing one returns false. Every other
			// path, including unhandled actions, returns true.
			if(getRequiredParameter(link, action, ChallengeParam.gameParam) == null
            || getRequiredParameter(link, action, ChallengeParam.challengerParam) == null)
                return false;
			// The wait runs off the render thread: it spins until the screen exists and is ready,
			// then posts the import back.
			new Thread() {
				@Override
				public void run() {
					while (GameScreen.current == null) {
						Thread.yield();
					}
					// The pending flag is set as soon as the screen exists, before it reports
					// ready.
					GameScreen.current.challengeLinkPending = true;
					while (!GameScreen.current.isReady()) {
						Thread.yield();
					}
					Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {
							try {
								GameScreen.current.importChallengeLink(getUrl(link));
							}
							catch (Exception e) {
								// Any exception while importing ends in the invalid-link dialog.
								e.printStackTrace();
								showInvalidChallengeLinkError();
							}
						}
					});
				}
			}.start();
		}
		else if (action == LinkAction.removeAds) {
			new Thread() {
				@Override
				public void run() {
					// This thread spins until GameFiles.isAppStarted() returns true, and nothing
					// else ends the wait.
					while (!GameFiles.isAppStarted()) {
						Thread.yield();
					}
					Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {
							GameScreen.current.shareGame();
							GameScreen.current.awaitShareReady();
						}
					});
				}
			}.start();
		}
		else if (action == LinkAction.restorePurchases) {
			new Thread() {
				@Override
				public void run() {
					while (!GameFiles.isAppStarted()) {
						Thread.yield();
					}
					Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {
							GameScreen.current.shareGame();
							PurchaseStore.restorePurchases();
						}
					});
				}
			}.start();
		}
		else if (action == LinkAction.resetLocalAnalytics) {
			new Thread() {
				@Override
				public void run() {
					while (!GameFiles.isAppStarted()) {
						Thread.yield();
					}
					// Unlike the branches above, this work goes to a background runner rather than
					// the render thread.
					AppFacade.runInBackground(new Runnable() {

						@Override
						public void run() {
							PrivacyManager.setContextAndShowResetAnalyticsDialog(AppFacade.getContext(),
									AppFacade.getRootView());
						}
					});
				}
			}.start();
		}
		return true;
	}

}
