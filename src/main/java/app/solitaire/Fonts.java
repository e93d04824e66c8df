/*
 * Fonts holds the app's shared fonts and builds labels sized as a percentage of the screen.
 * initialize must run first. It stores the GameApp, takes its skin and generates the fonts. Every
 * label factory depends on that skin. createLabel stores the label's BitmapFont as its user
 * object. measureText and fitLabel read the font back from there, so those two only work on labels
 * made by createLabel.
 */
package app.solitaire;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;

import app.core.AppFacade;
import app.platform.GameFiles;

public class Fonts {
	public static GameApp game;
	public static Skin skin = null;
	public static BitmapFont fontTiny = null;
	public static BitmapFont fontSmall = null;
	public static BitmapFont fontMedium = null;
	public static BitmapFont fontLarge = null;
	public static BitmapFont fontXLarge = null;
	public static BitmapFont fontXXLarge = null;

	public static final Color textColor = Color.valueOf("ffffff");
	public static final Color lightColor = Color.valueOf("ffffff");
   	/**
   	 * Sizes are in pixels. For example, a 1920-pixel reference side gives 38 here and 19 for
   	 * getSmallSize.
   	 */
   	public static float getLargeSize() {
		return scaleByScreen(2f);
	}

	public static float getSmallSize() {
		return scaleByScreen(1f);
	}
	
	
	public static Label createMediumLabel(String text, boolean outlineOnly) {
		return createLabel(text, 5, outlineOnly, fontMedium);
	}
	
	/**
	 * The 1x1 texture is added to the caller's disposables list, and the caller is then
	 * responsible for disposing it. The pixmap is freed as soon as the texture has copied it.
	 */
	public static TextureRegionDrawable createSolidDrawable(Color color, ArrayList<Texture> disposables) {
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA4444);
		pixmap.setColor(color);
		pixmap.fill();

		Texture texture = new Texture(pixmap);
		TextureRegionDrawable td = new TextureRegionDrawable(new TextureRegion(texture));

		disposables.add(texture);
		pixmap.dispose();

		return td;
	}

	
	/**
	 * Converts a label's vertical font scale into a pixel size, rounded up. For example, a scale
	 * of 0.5 gives 36.
	 */
	public static int getFontPixelSize(Label testLabel) {
		return (int) Math.ceil(72 * testLabel.getFontScaleY());
	}

	/**
	 * The size is a percent of a screen side: the longer side in landscape, otherwise the
	 * height. A side of 1920 at 5 gives 96. The result is truncated to an int.
	 */
	public static float scaleByScreen(float percent) {
		
		Vector2 screenDims = new Vector2(AppFacade.getScreenWidth(),AppFacade.getScreenHeight());
		
		float baseForNorm = landscape ? Math.max(screenDims.x, screenDims.y) : screenDims.y;
		
		
		return (int) (baseForNorm * percent / 100);
	}
	public static GlyphLayout layout = new GlyphLayout();
	public static Label testLabel = null;
	/**
	 * Read by scaleByScreen. When false, only the screen height is used as the reference side.
	 */
	public static boolean landscape = true;

	

	public static Skin getSkin() {
		return game.getSkin();
	}

	public static TextSize measureText(Label label, boolean fitToWidth) {
		// The font comes from the label's user object, which createLabel sets.
		BitmapFont f = (BitmapFont) label.getUserObject();

		// With fitToWidth the text is wrapped at the label's current width. Otherwise it is
		// measured as one line.
		if (fitToWidth)
			layout.setText(f, label.getText(), Color.BLACK, label.getWidth(), label.getLabelAlign(), fitToWidth);
		else
			layout.setText(f, label.getText());
	
		return new TextSize(layout.width, layout.height);
	}

	public static void initialize(GameApp gameApp) {

		game = gameApp;
		skin = getSkin();


		// load the fonts, including latin chars, numbers and a few extra symbols
		loadFonts();


	}
	public static Label createScaledLabel(String text, float scaledSize) {
		Label label = new Label(text, skin, "default");
		float targetSize = scaleByScreen(scaledSize);
		// The label is scaled so its height equals the target. For example, a 20-pixel label with
		// a 40-pixel target gets a factor of 2 for its height, width and font scale.
		float factor = targetSize / label.getHeight();
		label.setHeight(label.getHeight() * factor);
		label.setWidth(label.getWidth() * factor);
		label.setFontScale(factor);	
		return label;
	}

	public static Label createLabel(String text, float scaledSize, boolean outlineOnly, BitmapFont font) {

		Label label;
		Color color;

		// outlineOnly selects the skin's "white" style with white text. Otherwise the label uses
		// the "default" style with black text.
		if (outlineOnly) {
			label = new Label(text, skin, "white");

			color = Color.WHITE;
		} else {
			label = new Label(text, skin, "default");

			color = Color.BLACK;
		}
		float targetSize = scaleByScreen(scaledSize);
		float factor = targetSize / label.getHeight();
		label.setHeight(label.getHeight() * factor);
		label.setWidth(label.getWidth() * factor);

		// A copy, so the skin's shared style keeps its own font and colour.
		Label.LabelStyle style = new Label.LabelStyle(label.getStyle());
		style.font = font;
		style.fontColor = color;
		label.setStyle(style);
		// measureText depends on this user object to find the font.
		label.setUserObject(font);

		return label;

	}
	
	public static void loadFonts() {
		// Only small, medium and large are generated here. Tiny, XLarge and XXLarge stay null.
		fontTiny = null;
		fontSmall = null;
		fontMedium = null;
		fontLarge = null;
		fontXLarge = null;
		fontXXLarge = null;

		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(
				GameFiles.internalFile("shared_assets/FiraSans-Regular.ttf"));

		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.characters += (char) 0x2022;
		parameter.characters += (char) 0x03A9;
		parameter.characters += (char) 0x03B2;
		parameter.characters += (char) 0x03B1;
		parameter.characters += (char) 0x2191;
		parameter.characters += (char) 0x2193;

		parameter.minFilter = Texture.TextureFilter.Linear;
		parameter.magFilter = Texture.TextureFilter.Linear;
		
		
		// Each pixel size comes from a probe label scaled to 4, 5 or 6 percent of the screen,
		// converted by getFontPixelSize.
		parameter.size = getFontPixelSize(createScaledLabel("Test String", 4));
		fontSmall = generator.generateFont(parameter);
		fontSmall.setColor(Color.BLACK);

		parameter.size = getFontPixelSize(createScaledLabel("Test String", 5));
		fontMedium = generator.generateFont(parameter);
		fontMedium.setColor(0, 0, 0, 1);
		
		// A tall screen reuses the small font for medium.
		if (AppFacade.isTallScreen()) {
			fontMedium.dispose();
			// After this, fontMedium and fontSmall are the same object, so disposing either one
			// disposes both.
			fontMedium = fontSmall;
		}

		parameter.size = getFontPixelSize(createScaledLabel("Test String", 6));
		fontLarge = generator.generateFont(parameter);
		fontLarge.setColor(0, 0, 0, 1);

		// The fonts are complete once generated, so the generator's native face can go.
		generator.dispose();
	}

	public static void fitLabel(Label label, float width, float height, boolean fitToWidth) {
		// A width or height of zero or less means no cap on that axis.
		float widthCap = width > 0 ? width : Float.POSITIVE_INFINITY;
		float heightCap = height > 0 ? height : Float.POSITIVE_INFINITY;

		TextSize textSize = measureText(label, fitToWidth);

		// The scale is the smaller of the height ratio and the width ratio, each capped. For
		// example, a 100x50 label with text measuring 200x25 gives ratios 0.5 and 2, so the scale
		// is 0.5.
		float scale = Math.min(Math.min(label.getHeight() / textSize.height, heightCap),
				Math.min(label.getWidth() / textSize.width, widthCap));

		label.setFontScale(scale);
	}

	public static Label createLargeLabel(String text) {
		return createLabel(text, 6, false, fontLarge);
	}

	public static Label createStyledLargeLabel(String text, boolean outlineOnly) {
		return createLabel(text, 6, outlineOnly, fontLarge);
	}

}
