package app.debug;

import com.brivoria.solitaire.pyramid.R;

/**
 * Drawables of the native screens, taken from the generated R. The four icons are decoded with
 * BitmapFactory, so they are bitmaps.
 */
public final class DrawableIds {
    public static final int bottomBarBackground = R.drawable.bottom_bar_background;
    public static final int buttonBackground = R.drawable.button_background;
    public static final int overlayBackground = R.drawable.overlay_background;
    public static final int cardBackground = R.drawable.card_background;
    public static final int trophy = R.drawable.trophy;
    public static final int splash = R.drawable.splash;
    public static final int hookIcon = R.drawable.hook_icon;
    public static final int replayIcon = R.drawable.replay_icon;
    public static final int hintIcon = R.drawable.hint_icon;
    public static final int settingsIcon = R.drawable.settings_icon;
}
