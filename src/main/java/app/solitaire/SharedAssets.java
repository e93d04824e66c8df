/*
 * Holds the textures shared across the game in static fields: the imagesAtlas, the current
 * card-style atlas, and the regions list of name-to-region pairs that getDrawable searches.
 * loadImagesAtlas must run before loadRegions, which reads imagesAtlas and
 * GameScreen.current.appName. loadRegions also replaces the whole list, so loadCardStyle has to
 * come after it for card faces to stay listed. loadCardStyle swaps card-face regions in place, and
 * setCardBack loads a card back texture and picks its label colour from a fixed table. The path
 * helpers map a background file to its sample image and back by matching file names across the two
 * folders.
 */
package app.solitaire;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.core.AppFacade;
import app.platform.GameFiles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The Class SharedAssets.
 *
 *
 */
public class SharedAssets {

	/** The named regions. */
	public static ArrayList<NamedRegion> regions = new ArrayList<NamedRegion>();

	/** The images atlas. */
	public static TextureAtlas imagesAtlas;

	/** The style atlas. */
	public static TextureAtlas styleAtlas;

	/**
	 * Apps whose name contains "FreeCell" return here, so neither the label colour nor the card
	 * back drawable changes. Otherwise a new Texture is created from the path on every call. The
	 * log lines dereference GameScreen.current.cardBackRegion and its region, so both must be
	 * non-null by then.
	 */
	public static void setCardBack(String path) {
		if(GameScreen.current.appName.contains("FreeCell"))
			return;
		// Set before the texture loads, from the cardBackLabelColors table. Any path missing from
		// the table gives white.
		cardBackLabelWhite = isLabelWhite(path);
		Card.setCardBackDrawable(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal(path)))));
		AppFacade.log("Card back: " + path);
		AppFacade.log("Card back region null? " + (GameScreen.current.cardBackRegion.getRegion() == null));
		AppFacade.log("Card back texture null? " + (GameScreen.current.cardBackRegion.getRegion().getTexture() == null));
		AppFacade.log("Card back region size is " + GameScreen.current.cardBackRegion.getRegion().getTexture().getWidth()
		        + "x" + GameScreen.current.cardBackRegion.getRegion().getTexture().getHeight());
	}

	/**
	 * Load card style.
	 *
	 * @param path
	 *            the card style image path
	 */
	public static void loadCardStyle(String path) {
		// Remove existing regions
		for (Card.Suit suit : Card.Suit.values()) {
			// Suits and ranks labelled "Any" are skipped in both loops, so no region is ever named
			// or loaded for them.
			if (suit.getName().equalsIgnoreCase("Any"))
				continue;
			for (Card.Rank rank : Card.Rank.values()) {
				if (rank.getLabel().equalsIgnoreCase("Any"))
					continue;
				// Linear search for the first region named "<rank label> of <suit name>", the same
				// form loadCardStyle uses when it adds them. The break means a duplicate name
				// would leave later copies in the list.
				Iterator<NamedRegion> li = regions.iterator();
				NamedRegion oldRegion = null;
				while (li.hasNext()) {
					NamedRegion namedRegion = li.next();
					if (namedRegion.getName().equals(rank.getLabel() + " of " + suit.getName())) {
						oldRegion = namedRegion;
						break;
					}
				}

				// Takes the old card face out of the list before disposing its texture, so
				// getDrawable cannot return the old entry afterwards.
				if (oldRegion != null) {
					regions.remove(oldRegion);
					oldRegion.region.getTexture().dispose();
				}
			}
		}
		FileHandle dir = Gdx.files.internal(path);
		// Create new card style resources
		if (styleAtlas != null) {
			// The previous style atlas is released before it is replaced. Calling this with no
			// prior style is fine because of the null check.
			styleAtlas.dispose();
		}

		// The atlas sits in a folder named after the style file minus its extension. For example,
		// "shared_assets/card_styles/classic.png" loads
		// "shared_assets/card_styles/classic/images.atlas".
		styleAtlas = new TextureAtlas(Gdx.files.internal(dir.pathWithoutExtension() + "/images.atlas"));
		// Set up card regions
		for (Card.Suit suit : Card.Suit.values()) {
			if (suit.getName().equalsIgnoreCase("Any"))
				continue;
			for (Card.Rank rank : Card.Rank.values()) {
				if (rank.getLabel().equalsIgnoreCase("Any"))
					continue;
				// The list name and the atlas name differ in form. A rank label "Ten" with suit
				// name "Hearts" is listed as "Ten of Hearts" but read from the atlas as
				// "ten_of_hearts".
				NamedRegion newCardRegion = new NamedRegion(rank.getLabel() + " of " + suit.getName(),
						loadRegion(styleAtlas, rank.getLabel().toLowerCase() + "_of_" + suit.getName().toLowerCase()));
				regions.add(newCardRegion);
			}
		}
	}

	/**
	 * Maps a card back path to true for a white label and false otherwise. Lookups use exact
	 * string equality, so the path passed to setCardBack must match a key character for character.
	 */
	public static final HashMap<String, Boolean> cardBackLabelColors = new HashMap<String, Boolean>();

	public static boolean cardBackLabelWhite = true;

	static {
		cardBackLabelColors.put("shared_assets/card_backs/card_back_black_fleur.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_black_flowers.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_blue_dots.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_blue_fence.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_blue_knots.png", false);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_blue.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_celtic_gold.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_classic_navy_diamonds.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_cyber_molecules.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_gold_ornate.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_herringbone.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_nordic_swirls.png", false);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_ornate_flowers.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_purple.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_red_christmas.png", false);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_red_leaf.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_red_ornate.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_red_snowflake.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_red_yarn.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_red.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_stained_glass.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_warm_dots.png", true);
		cardBackLabelColors.put("shared_assets/card_backs/card_back_white_ornate.png", false);
	}

	/**
	 * Unknown paths are logged and treated as white rather than failing.
	 */
	public static boolean isLabelWhite(String cardBackPath) {
		if (cardBackLabelColors.containsKey(cardBackPath))
			return cardBackLabelColors.get(cardBackPath);
		AppFacade.log("Can't find label color for card back string \"" + cardBackPath + "\". Defaulting to white color...");
		return true;
	}

	/**
	 * Loads the shared regions from the images atlas.
	 */
	public static void loadRegions() {

		// A fresh list is assigned, so any card-face regions added earlier by loadCardStyle are no
		// longer in regions.
		regions = new ArrayList<NamedRegion>();
		regions.add(new NamedRegion("card_area", loadRegion(imagesAtlas, "card_area")));
		regions.add(new NamedRegion("goal_card_area", loadRegion(imagesAtlas, "goal_card_area")));
		regions.add(new NamedRegion("recycle_card_area", loadRegion(imagesAtlas, "recycle_card_area")));
		regions.add(new NamedRegion("count_shadow", loadRegion(imagesAtlas, "count_shadow")));

		// Pyramid alone gets three extra recycle areas, suffixed -0, -1 and -2.
		if (GameScreen.current.appName.equals("Pyramid")) {
			for (int a = 0; a <= 2; a++) {
				regions.add(
						new NamedRegion(
								"recycle_card_area-" + a,
								loadRegion(imagesAtlas, "recycle_card_area-" + a)
						)
				);
			}
		}

		// A fully transparent drawable, listed under "invisible" so callers can fetch an empty
		// image by name like any other region.
		TextureRegionDrawable invisible = Fonts.createSolidDrawable(Color.CLEAR, GameApp.textures);
		regions.add(new NamedRegion("invisible", invisible.getRegion()));

		AppFacade.log("Loaded all " + regions.size() + " resources!");
	}

	public static void loadImagesAtlas() {
		// Create new card resources
		imagesAtlas = new TextureAtlas(Gdx.files.internal("shared_assets/images.atlas"));
	}

	/**
	 * Keeps the part of the path after "shared_assets/backgrounds/" and returns the first sample
	 * file whose path ends with it. For example, ".../shared_assets/backgrounds/wood.png" looks
	 * for a sample ending in "wood.png". With no match, the green sample is returned.
	 */
	public static String resolveBackgroundSamplePath(String backgroundPathAbsolute) {
		String splitString = "shared_assets/backgrounds/";
		String backgroundRelativePath = backgroundPathAbsolute.substring(backgroundPathAbsolute.indexOf(splitString) + splitString.length());
		for (FileHandle bgs : listBackgroundSamples()) {
			String bgPath = bgs.path();
			if (bgPath.endsWith(backgroundRelativePath))
				return bgPath;
		}
		return "shared_assets/background_samples/background_green.png";
	}

	/**
	 * The reverse of resolveBackgroundSamplePath: strips the samples prefix and matches against
	 * the full-size backgrounds. With no match, the green background is returned.
	 */
	public static String resolveBackgroundPath(String backgroundSampleRelativePath) {
		String splitString = "shared_assets/background_samples/";
		String backgroundRelativePath = backgroundSampleRelativePath.substring(backgroundSampleRelativePath.indexOf(splitString) + splitString.length());
		for (FileHandle bgs : listBackgrounds()) {
			String bgPath = bgs.path();
			if (bgPath.endsWith(backgroundRelativePath))
				return bgPath;
		}
		return "shared_assets/backgrounds/background_green.png";
	}

	/**
	 * Lists the folder's direct entries and removes the subdirectories, leaving only files. The
	 * order is whatever dir.list() returns, and the resolve methods take the first match in that
	 * order.
	 */
	public static ArrayList<FileHandle> listBackgrounds() {
		FileHandle dir = Gdx.files.internal("shared_assets/backgrounds/");
		FileHandle[] fileList = dir.list();
		ArrayList<FileHandle> files = new ArrayList<>(Arrays.asList(fileList));
		ArrayList<FileHandle> dirs = new ArrayList<>();
		for (FileHandle f : files) {
			if (f.isDirectory())
				dirs.add(f);
		}
		files.removeAll(dirs);
		return files;
	}

	/**
	 * Same filtering as listBackgrounds, over the sample folder.
	 */
	public static ArrayList<FileHandle> listBackgroundSamples() {
		FileHandle dir = Gdx.files.internal("shared_assets/background_samples/");
		FileHandle[] fileList = dir.list();
		ArrayList<FileHandle> files = new ArrayList<>(Arrays.asList(fileList));
		ArrayList<FileHandle> dirs = new ArrayList<>();
		for (FileHandle f : files) {
			if (f.isDirectory())
				dirs.add(f);
		}
		files.removeAll(dirs);
		return files;
	}

	/**
	 * Same filtering, over the card back folder.
	 */
	public static ArrayList<FileHandle> listCardBacks() {
		FileHandle dir = Gdx.files.internal("shared_assets/card_backs/");
		FileHandle[] fileList = dir.list();
		ArrayList<FileHandle> files = new ArrayList<>(Arrays.asList(fileList));
		ArrayList<FileHandle> dirs = new ArrayList<>();
		for (FileHandle f : files) {
			if (f.isDirectory())
				dirs.add(f);
		}
		files.removeAll(dirs);
		return files;
	}

	/**
	 * Same filtering, over the card style folder. Its files are the style paths whose
	 * extensionless names loadCardStyle uses as atlas folders.
	 */
	public static ArrayList<FileHandle> listCardStyles() {
		FileHandle dir = Gdx.files.internal("shared_assets/card_styles/");
		FileHandle[] fileList = dir.list();
		ArrayList<FileHandle> files = new ArrayList<>(Arrays.asList(fileList));
		ArrayList<FileHandle> dirs = new ArrayList<>();
		for (FileHandle f : files) {
			if (f.isDirectory())
				dirs.add(f);
		}
		files.removeAll(dirs);
		return files;
	}

	/**
	 * Load region.
	 *
	 * @param atlas
	 *            the atlas
	 * @param name
	 *            the name
	 * @return the texture region
	 */
	public static TextureRegion loadRegion(TextureAtlas atlas, String name) {

		// TextureAtlas.findRegion returns null when no region has this name, and that null is
		// passed on to applyLinearFilter.
		TextureRegion region = atlas.findRegion(name);
		region = GameFiles.applyLinearFilter(region);
		return region;
	}

	/**
	 * Gets the drawable.
	 *
	 * @param name
	 *            the name
	 * @return the drawable
	 */
	public static TextureRegionDrawable getDrawable(String name) {

		// Returns a new drawable wrapping the first region with this exact name, or null when none
		// matches.
		for (NamedRegion region : regions) {
			if (region.getName().equals(name)) {
				return new TextureRegionDrawable(region.getRegion());
			}
		}
		return null;
	}

}
