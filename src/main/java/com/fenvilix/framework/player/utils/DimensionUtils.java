package com.fenvilix.framework.player.utils;

import android.content.Context;

/**
 * Converts between dp and px with the display density, rounding to the nearest pixel.
 */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    public static int toPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int toDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
