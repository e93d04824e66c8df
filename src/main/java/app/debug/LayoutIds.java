package app.debug;

/**
 * Resource id constant: the string array of the game menu's items. It must equal the id of the
 * packaged resource.
 */
public final class LayoutIds {
    public static final int gameMenuItems = 0x7f030003;
}
