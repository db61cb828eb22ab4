package util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The display's size in pixels.
 */
public final class ScreenMetrics {
    private ScreenMetrics() {
    }

    public static float getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The shorter side, so a size-based layout looks the same in portrait and landscape.
     */
    public static float screenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
