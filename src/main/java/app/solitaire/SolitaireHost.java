package app.solitaire;

import com.badlogic.gdx.math.Vector2;

/**
 * Geometry queries return Vector2; the remaining methods are hooks for drag, tap, reset, update
 * and text.
 */
public interface SolitaireHost {
	
	public Vector2 getOrigin();
	
	public boolean isActive();
	
	public Vector2 getCenter();
	
	public Vector2 getSize();
	
	public void onDragStart();
	
	public void onDragEnd();

	public void onTap();

	public void showMessage(String message);
	
	public void onReset();

	public void setStatus(String status);

	public Vector2 getPointer();

	public void onUpdate();

}
