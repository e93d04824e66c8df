package app.debug;

/**
 * Resource id constant. It must equal the id of the packaged theme.
 */
public final class StyleIds {
    public static final int appTheme = 2131886279;
}
