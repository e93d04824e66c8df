/*
 * Feeds a list with one row per entry in MoreApps.items, filling each row with the entry's name,
 * description and an icon decoded from its picture file. A row is inflated once, its child views
 * are cached in a ViewHolder stored as the view's tag, and later binds reuse them.
 */
package app.debug;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.solitaire.AppInfo;
import app.solitaire.MoreApps;

public class AppListAdapter extends BaseAdapter {

    public Activity activity;
    public LayoutInflater inflater;

    @Override
    public int getCount() {
        return MoreApps.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as a boxed Integer, not the AppInfo entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vH;

        if(convertView == null){
            convertView = inflater.inflate(LayoutResources.appListItem, parent, false);
            vH = new ViewHolder();
            vH.nameView = (TextView) convertView.findViewById(ViewIds.appName);
            vH.iconView = (ImageView) convertView.findViewById(ViewIds.appIcon);
            vH.descriptionView = (TextView) convertView.findViewById(ViewIds.appDescription);
            // The tag is what lets a recycled row skip the three view lookups in the else branch.
            convertView.setTag(vH);
        } else {
            vH = (ViewHolder) convertView.getTag();
        }

        AppInfo item = MoreApps.items.get(position);
        vH.nameView.setText(item.name);
        vH.descriptionView.setText(item.description);

        try {
            vH.iconView.setImageDrawable(Drawable.createFromPath(MoreApps.getPicFile(item).getAbsolutePath()));
            // A recycled row may have had its icon hidden by an earlier failure.
            vH.iconView.setVisibility(View.VISIBLE);
        } catch(Exception e){
            // Any exception here, such as one from getPicFile, hides the icon instead of failing
            // the whole row.
            e.printStackTrace();
            vH.iconView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView descriptionView;
        public ImageView iconView;
    }

    public AppListAdapter(Activity activity){
        this.activity = activity;
        // One inflater per adapter, taken from the activity and used for every new row.
        inflater = activity.getLayoutInflater();
    }
}
