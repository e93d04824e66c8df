package app.device;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen size queries for the launcher, the image picker and the banner ads.
 */
public final class DeviceInfo {

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Usable screen width in pixels, without the system bars.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Usable screen height in pixels, without the system bars.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Whole display height in pixels, system bars included.
     */
    public static int getRealScreenHeight(Context context) {
        Point size = new Point();
        getDisplay(context).getRealSize(size);
        return size.y;
    }

    public static float getWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    public static float getHeightDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels / metrics.density;
    }

    /**
     * Current screen width in dp, as the configuration reports it.
     */
    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /**
     * A tablet has at least 600 dp on its shorter side.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * A 728x90 banner fits when the screen is at least 728 dp wide.
     */
    public static boolean allows728x90Banners(Context context) {
        return getScreenWidthDp(context) >= 728;
    }

    /**
     * Banner width in pixels: 728 dp where that banner fits, else 320 dp.
     */
    public static float getBannerWidthPx(Context context) {
        return (allows728x90Banners(context) ? 728 : 320) * context.getResources().getDisplayMetrics().density;
    }
}
