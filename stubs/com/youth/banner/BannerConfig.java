// Stand-in for youth Banner 1.4 (not served by any registry here): the style and indicator
// gravity values the app sets.
package com.youth.banner;

public final class BannerConfig {

    /** Banner style: a row of circle dots over the images. */
    public static final int CIRCLE_INDICATOR = 1;
    /** Indicator gravity: centred at the bottom. */
    public static final int CENTER = 6;

    private BannerConfig() {
    }
}
