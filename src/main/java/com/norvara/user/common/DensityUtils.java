/*
 * Converts between dp and pixels using the screen density, rounding to the nearest int.
 */
package com.norvara.user.common;

import android.content.Context;

/**
 * dp/px conversions, rounded to the nearest int.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds, e.g. 10 dp at density 2.75 is 27.5 + 0.5, giving 28
        // px.
        return (int) (dp * density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
