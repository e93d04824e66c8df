package app.debug;

import com.brivoria.solitaire.pyramid.R;

/**
 * View ids of a more-apps row, taken from the generated R.
 */
public final class ViewIds {
    public static final int appName = R.id.appName;
    public static final int appIcon = R.id.appIcon;
    public static final int appDescription = R.id.appDescription;
}
