/*
 * Holds three fixed int constants named for primary, dark primary and accent colors.
 */
package app.debug;

public final class ColorIds {
    public static final int colorPrimary = 2131099787;
    public static final int colorPrimaryDark = 2131099872;
    public static final int colorAccent = 2131099873;
}
