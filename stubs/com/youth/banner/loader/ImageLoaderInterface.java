// Stand-in for youth Banner 1.4 (not served by any registry here): how Banner makes and fills
// its image views.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoaderInterface {

    ImageView createImageView(Context context);

    void displayImage(Context context, Object path, ImageView imageView);
}
