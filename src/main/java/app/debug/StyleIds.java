package app.debug;

/**
 * Resource id constant: the string resource of the game menu's title. It must equal the id of the
 * packaged resource.
 */
public final class StyleIds {
    public static final int menuTitle = 2131886279;
}
