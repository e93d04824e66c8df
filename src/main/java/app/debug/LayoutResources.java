package app.debug;

import com.brivoria.solitaire.pyramid.R;

/**
 * Row layout of the more-apps list, taken from the generated R.
 */
public final class LayoutResources {
    public static final int appListItem = R.layout.app_list_item;
}
