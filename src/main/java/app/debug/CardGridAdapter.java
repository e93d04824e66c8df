/*
 * Shows a grid of image files as framed cards and tracks one selected file by both index and path.
 * Cell size comes from the grid's width, its column count, a card padding shared by all instances
 * and an aspect ratio picked by screen orientation. Images are decoded either inline in getView or
 * on a cached thread pool whose results are posted back to the main thread, where a position tag
 * keeps late results off recycled cards.
 */
package app.debug;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import androidx.cardview.widget.CardView;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;

import app.core.AppFacade;
import app.device.DeviceInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CardGridAdapter extends BaseAdapter {
    public final ArrayList<FileHandle> files;
    public final Context context;
    public String selectedPath;
    /**
     * Stays at its default of 0 when no file's path equals the initial selection.
     */
    public int selectedIndex;
    public final GridView grid;
    public final float portraitRatio;
    public final float landscapeRatio;
    /**
     * -1 means not yet computed; once set from the first context it is reused by every instance.
     */
    public static int cardPadding = -1;
    public final ScaleType scaleType;
    public final boolean useExecutor;

    public ExecutorService executor;

    public CardGridAdapter(ArrayList<FileHandle> files, Context context, String initialSelection, GridView grid, float portraitRatio, float landscapeRatio, ScaleType scaleType, boolean useExecutor){
        this.files = files;
        this.context = context;
        this.selectedPath = initialSelection;
        this.grid = grid;
        this.portraitRatio = portraitRatio;
        this.landscapeRatio = landscapeRatio;
        this.scaleType = scaleType;
        this.useExecutor = useExecutor;

        initExecutor();

        for(int i = 0; i < files.size(); i++){
            if(files.get(i).path().equals(initialSelection)){
                this.selectedIndex = i;
                break;
            }
        }
    }

    public void shutdownExecutor(){
        // After shutdownNow the pool rejects new tasks, so initExecutor must run again before
        // getView binds more cards.
        if(useExecutor) executor.shutdownNow();
    }

    public static int getCardPadding(Context context){
        computeCardPadding(context);
        return cardPadding;
    }

    public static void computeCardPadding(Context context){
        if(cardPadding == -1){
            // Takes a sixtieth of each screen side and keeps the smaller, e.g. for 1080 by 1920:
            // min(18, 32) gives 18.
            cardPadding = Math.round(Math.min((DeviceInfo.getScreenWidth(context) * .1f/ 2) / 3, (DeviceInfo.getScreenHeight(context) * .1f/ 2) / 3));
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    /**
     * With 3 columns, positions 6, 7 and 8 all return 2, so ids repeat across a row.
     */
    @Override
    public long getItemId(int position) {
        // The id is the row the item sits in
        return position / grid.getNumColumns();
    }

    public final int getPadding(){
        return getCardPadding(context);
    }

    public Point getCellSize(){
        int viewPadding = getPadding();
        int width = (grid.getWidth() - viewPadding * 2) / grid.getNumColumns();
        // E.g. grid width 1000, padding 18, 3 columns and ratio 1.4: width is 964 / 3 = 321 after
        // integer division, height is 36 + 1.4 * 285 = 435.
        int height = (int) (getPadding() * 2.0 + getAspectRatio() * (width - getPadding() * 2.0));
        return new Point(width, height);
    }

    public void clearActivation(){
        for(int i = 0; i < files.size(); i++) {
            // getChildAt counts only the views now attached to the grid, so indices past them
            // return null and are skipped.
            if(grid.getChildAt(i) != null)
                grid.getChildAt(i).setActivated(false);
        }
    }

    public float getAspectRatio(){
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            return portraitRatio;
        } else {
            return landscapeRatio;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled card may still be highlighted from an earlier position; the selection check
        // below activates it again only if it is the selected one.
        if(convertView != null) convertView.setActivated(false);

        Point size = getCellSize();

        CardView card;
        ImageView imageView;

        // A card is reused only if its laid-out size equals the current cell, so after a rotation
        // or a change in column count fresh cards are built at the new size.
        if(convertView == null || convertView.getWidth() != size.x || convertView.getHeight() != size.y){
            if(convertView == null){
                AppFacade.log("Creating a new view at position " + position + " because convertView is null");
            } else if (convertView.getWidth() != size.x){
                AppFacade.log("Creating a new view at position " + position + " because convertView's width changed");
            } else if(convertView.getHeight() != size.y){
                AppFacade.log("Creating a new view at position " + position + " because convertView's height changed");
            }

            card = new CardView(context);
            CardView inner = new CardView(context);
            imageView = new ImageView(context);
            inner.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            card.addView(inner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            card.setLayoutParams(new AbsListView.LayoutParams(size.x, size.y));
            // cardPadding is read directly; getCellSize has already called getPadding, so it is
            // set by now rather than -1.
            card.setContentPadding(cardPadding, cardPadding, cardPadding, cardPadding);
            card.setUseCompatPadding(true);
            card.setBackgroundResource(DrawableIds.cardBackground);
            inner.setCardBackgroundColor(0);
            card.setRadius(Math.max(size.x, size.y) * .02f);
            // Both radii are 2% of the longer side, the inner one measured inside the padding,
            // e.g. 321 by 435 with padding 18 gives 8.7 outside and 7.98 inside.
            inner.setRadius(Math.max(size.x - cardPadding * 2, size.y - cardPadding * 2) * .02f);
            imageView.setScaleType(scaleType);
            card.setCardElevation(0);
            inner.setCardElevation(0);
        } else {
            AppFacade.log("Recycling view at position " + position);
            card = (CardView) convertView;
            // Walks the same nesting built above: outer card, inner card at child 0, image at its
            // child 0.
            imageView = (ImageView) ((CardView) card.getChildAt(0)).getChildAt(0);
        }

        if(useExecutor) {

            // Clears the old image so a recycled card does not show another file while its own
            // decode runs. The tag marks the position the card shows now.
            imageView.setImageDrawable(null);
            imageView.setTag(position);

            executor.submit(new Runnable() {

                private ImageView target = imageView;

                @Override
                public void run() {
                    // Reading and decoding run on a pool thread; only the final setImageDrawable
                    // goes to the main thread.
                    final InputStream in = files.get(position).read();
                    final BitmapDrawable drawable;
                    try {
                        drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
                    } finally {
                        StreamUtils.closeQuietly(in);
                    }

                    AppFacade.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // A card recycled for another position since then keeps its new image.
                            if(Integer.valueOf(position).equals(target.getTag())) target.setImageDrawable(drawable);
                        }
                    });
                }
            });
        } else {

            InputStream in = files.get(position).read();
            try {
                imageView.setImageDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in)));
            } finally {
                StreamUtils.closeQuietly(in);
            }
        }

        if(this.selectedIndex == position) {
            // select also rewrites selectedPath from the file at this position.
            select(card, position);
        } else {
            card.setActivated(false);
        }

        return card;
    }

    public String getSelectedPath(){
        return selectedPath;
    }

    /**
     * Only activates the given view; no other card is deactivated here, which is what
     * clearActivation does.
     */
    public void select(View view, int position){
        selectedIndex = position;
        view.setActivated(true);
        selectedPath = files.get(position).path();
    }

    public final void initExecutor(){
        // A cached pool starts threads on demand, so many cards bound at once can each decode on
        // their own thread.
        if(useExecutor) executor = Executors.newCachedThreadPool();
    }
}
