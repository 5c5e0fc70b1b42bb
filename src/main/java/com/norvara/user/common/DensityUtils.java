package com.norvara.user.common;

import android.content.Context;

/**
 * dp/px conversions, rounded to the nearest int. dpToPx and pxToDp are the same conversions
 * under the other names callers use.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int px2dp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        return px2dp(context, px);
    }
}
