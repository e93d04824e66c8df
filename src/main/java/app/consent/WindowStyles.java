package app.consent;

import com.brivoria.solitaire.pyramid.R;

/**
 * Window style resource IDs used by the consent views.
 */
public final class WindowStyles {
    public static final int popupAnimationStyle;

    static {
        // Window animation style that ConsentPopup and PrivacyNoticePopup apply to their popups.
        popupAnimationStyle = R.style.ConsentPopupAnimation;
    }
}
