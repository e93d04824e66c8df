package app.consent;

import com.brivoria.solitaire.pyramid.R;

/**
 * Layout resource IDs used by the consent views.
 */
public final class LayoutIds {
    public static final int alertLayout;
    public static final int confirmLayout;
    public static final int popupLayout;

    static {
        alertLayout = R.layout.consent_alert;
        confirmLayout = R.layout.consent_confirm;
        popupLayout = R.layout.consent_popup;
    }
}
