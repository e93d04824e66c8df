package app.solitaire;

import com.badlogic.gdx.math.Vector2;

/**
 * What the Android shell does for the game, reached through PlatformBridge. Geometry queries
 * return Vector2; the remaining methods show or dismiss the result popup, show the new-game menu,
 * hide or toggle the bottom bar, and share the stats text or a challenge link.
 */
public interface SolitaireHost {
	
	public Vector2 getOrigin();
	
	public boolean isActive();
	
	public Vector2 getCenter();
	
	public Vector2 getSize();
	
	public void showResultPopup();
	
	public void showNewGameMenu();

	public void hideBottomBar();

	public void shareChallengeLink(String link);
	
	public void toggleBottomBar();

	public void shareStats(String text);

	public Vector2 getPointer();

	public void dismissResultPopup();

}
