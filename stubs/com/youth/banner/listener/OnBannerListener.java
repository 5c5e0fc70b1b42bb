// Stand-in for youth Banner 1.4 (not served by any registry here): tap on a banner image.
package com.youth.banner.listener;

public interface OnBannerListener {

    /** position is the 0-based index into the images given to setImages. */
    void OnBannerClick(int position);
}
