package app.consent;

/**
 * Layout resource IDs used by the consent views.
 */
public final class LayoutIds {
    public static final int alertLayout;
    public static final int confirmLayout;
    public static final int popupLayout;

    static {
        // These are fixed literals, not R references, so they must match the built resources.
        alertLayout = 2131558434;
        confirmLayout = 2131558453;
        popupLayout = 2131558536;
    }
}
