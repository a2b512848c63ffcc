package com.velsavex.utils;

import android.content.Context;

/**
 * Converts dp to pixels with the display's density. Negative values are the layout constants
 * MATCH_PARENT (-1) and WRAP_CONTENT (-2), which the banners pass through unchanged.
 */
public class DimensionUtil {
    public static int dpToPx(Context context, float dp) {
        if (dp < 0) {
            return (int) dp;
        }
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
