/*
 * Layout resource ids for the native screens, copied from the generated R.
 */
package app.debug;

import com.brivoria.solitaire.pyramid.R;

/**
 * Layouts of the native screens, taken from the generated R.
 */
public final class Layouts {
    /**
     * These are R.layout ids for inflating, not R.id view ids like those in Ids.
     */
    public static final int resultPopup = R.layout.result_popup;
    public static final int about = R.layout.about;
    public static final int rules = R.layout.rules;
    public static final int moreApps = R.layout.more_apps;
    public static final int houseAd = R.layout.house_ad;
    public static final int imagePicker = R.layout.image_picker;
    public static final int touchSensitivity = R.layout.touch_sensitivity;
}
