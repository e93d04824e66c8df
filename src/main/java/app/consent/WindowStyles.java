package app.consent;

/**
 * Window style resource IDs used by the consent views.
 */
public final class WindowStyles {
    public static final int popupAnimationStyle;

    static {
        // Window animation style that ConsentPopup2 applies to the popup.
        popupAnimationStyle = 2131952112;
    }
}
