package app.solitaire;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * A card slot with a count label over a shadow image, drawn in a separate container on the stage.
 */
public class PileBadge extends CardSlot {

	public Image shadow;
	/**
	 * Built during object creation, so Fonts must be loaded first; buildLabels replaces this
	 * label.
	 */
	public Label countLabel = Fonts.createLargeLabel("0");
	public boolean sizeComputed = false;
	public float offsetX = 0f;
	public float offsetY = 0f;

	// countLabel base scale
	public final float labelScale = 0.6f;

	// Tracks what style countLabel was built with
	public boolean whiteText;

	// holds the count label, added to the stage
	public ScalableTable container;

	public PileBadge(TextureRegionDrawable background, StackLayout stackLayout, String name) {
		super(background, stackLayout, name);

		whiteText = true;
		container = new ScalableTable(GameApp.skin);

		// Build the labels once
		buildDefaultLabels();
	}

	@Override
	public void refreshLayout() {
		super.refreshLayout();

		updateCount();
	}

	public final void buildDefaultLabels() {
		buildLabels(true);

	}

	public final void buildLabels(boolean whiteText) {
		this.whiteText = whiteText;
			
		countLabel = Fonts.createStyledLargeLabel("52", whiteText);
		shadow = new Image(SharedAssets.getDrawable("count_shadow"));

	}

	/**
	 * Positions and scales badge content. Two-step sizing:
	 * - First layout: compute sizing with "52" then restore real text & set alignment.
	 * - Subsequent: just position.
	 */
	public void positionBadge() {
		// Keep label style in sync with the shared assets
		syncLabelColorsFromTable();

		float w = getWidth();
		float h = getHeight();

		// Sizing
		float factorX = labelScale;
		float factorY = labelScale;

		countLabel.setWidth(w * factorX);
		countLabel.setHeight(h * factorY);

		// The shadow is the text's diagonal times 1.2; text 30 by 40 gives 60.
		float shadowScale = 1.2f;
		float diameter = (float) Math.sqrt(
				Math.pow(Fonts.measureText(countLabel, false).width, 2) 
				+ Math.pow(Fonts.measureText(countLabel, false).height, 2)) * shadowScale;
		shadow.setHeight(diameter);
		shadow.setWidth(diameter);

		float margin = 0f;
		float dx = ((w / 2f - factorX * w / 2f) + margin + countLabel.getWidth() / 2f - shadow.getWidth() / 2f);
		float dy = (h + margin - (h / 2f - factorX * w / 2f + countLabel.getHeight()) + countLabel.getHeight() / 2f - shadow.getHeight() / 2f);

		offsetX = dx;
		offsetY = dy;

		// These values replace dx and dy and center the shadow in the slot.
		offsetX = (w - shadow.getWidth())/2f;
		offsetY = (h - shadow.getHeight())/2f;
		// One-time configuration
		if (!sizeComputed) {
			String userText = countLabel.getText().toString();
			countLabel.setText("52"); // maximum size text
			Fonts.fitLabel(countLabel, 0, 0, false);        // fit to new size after scaling
			countLabel.setText(userText);
			countLabel.setAlignment(Align.center);
			countLabel.setTouchable(Touchable.disabled);

			sizeComputed = true;
		}

		// Position the container relative to the slot
		Vector2 pos = getPosition();
		container.setX(pos.x + offsetX);
		container.setY(pos.y + offsetY);
		// The high z-index keeps the badge above the slot's cards on the stage.
		container.setZIndex(49998);

		// Ensure container never blocks touches
		container.setTouchable(Touchable.disabled);
		shadow.setTouchable(Touchable.disabled);

		// Attached only while the slot has a parent; the shadow and then the label over it are
		// added again on every layout.
		if (getParent() != null) {
			// Add the container to the stage
			GameScreen.instance.stage.addActor(container);
			container.setWidth(diameter);
			container.setHeight(diameter);
			container.addActor(shadow);
			container.addActor(countLabel);
			countLabel.setX(shadow.getX() + shadow.getWidth()/2f - countLabel.getWidth()/2f);
			countLabel.setY(shadow.getY() + shadow.getHeight()/2f - countLabel.getHeight()/2f);


		}
		countLabel.invalidate();
	}

	/**
	 * Rebuilds the label with the current style, preserving text and visibility.
	 */
	public void rebuildLabel() {
		final String text = countLabel.getText().toString();
		final boolean wasVisible = countLabel.isVisible();

		// The new label is not attached until positionBadge runs with a parent.
		countLabel.remove();
		countLabel = Fonts.createStyledLargeLabel(text, whiteText);

		countLabel.setVisible(wasVisible);
		sizeComputed = false; // recompute the sizing logic once layout runs again
	}

	/**
	 * Updates the count text and repositions the badge.
	 */
	public void setCountText(String text) {
		countLabel.setText(text);
		// Runs the full layout on every count change.
		positionBadge(); // keep alignment correct for variable-length text
	}

	/**
	 * Switches the label style and rebuilds the label.
	 */
	public void setWhiteText(boolean whiteText) {
		this.whiteText = whiteText;
		rebuildLabel();
	}

	@Override
	public synchronized void addStack(CardStack stack) {
		super.addStack(stack);
		this.updateCount();

	}


	public void updateCount() {
		setCountText(Integer.toString(cards.size()));

	}

	public void syncLabelColorsFromTable() {
		boolean desiredWhite = SharedAssets.cardBackLabelWhite;
		// Rebuilds only when the style changes, so layout does not recreate the label every time.
		if (this.whiteText != desiredWhite) {
			setWhiteText(desiredWhite);
		}
	}

	@Override
	public synchronized void appendStack(CardStack stack) {
		super.appendStack(stack);
		this.updateCount();

	}

	@Override
	public void layout() {
		super.layout();
		positionBadge();

	}

}
