/*
 * GameEvent holds the named interstitial-ad strategies used for new games, challenge sharing and
 * stats sharing.
 */
package app.solitaire;

import app.ads.AdManager;

public class GameEvent extends AdManager.InterstitialStrategy {
	protected GameEvent() {
		super(null);
	}
	
	public static AdManager.InterstitialStrategy NEW_GAME = new AdManager.InterstitialStrategy("new_game");
	public static AdManager.InterstitialStrategy SHARE_CHALLENGE_GAME = new AdManager.InterstitialStrategy("share_challenge_game");
	public static AdManager.InterstitialStrategy SHARE_STATS = new AdManager.InterstitialStrategy("share_stats");
	
	/**
	 * The empty body still has an effect: calling it loads the class, which creates the static
	 * strategy fields.
	 */
	public static void init() {};
}
