package app.solitaire;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.core.AppFacade;

/**
 * A table that records the size of the physical screen.
 *
 */
public class ScalableTable extends Table {

	/**
	 * Instantiates a new scalable table.
	 *
	 * @param skin
	 *            the skin
	 */
	public ScalableTable(Skin skin) {
		// The screen fields below are filled only after this super call returns, so Table's
		// constructor never sees them.
		super(skin);
	}

	/** Pixels of width of physical screen. */
	public float screenWidth = AppFacade.getScreenWidth();

	/** Pixels of height of physical screen. */
	public float screenHeight = AppFacade.getScreenHeight();

}
