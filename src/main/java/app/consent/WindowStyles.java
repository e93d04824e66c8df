package app.consent;

/**
 * Window style resource IDs used by the consent views.
 */
public final class WindowStyles {
    public static final int popupAnimationStyle;

    static {
        // Window animation style that ConsentPopup and PrivacyNoticePopup apply to their popups.
        popupAnimationStyle = 2131952112;
    }
}
