/*
 * Compound view that inflates time_item into itself and exposes its RoundedImageView and TextView
 * as public fields; position is a public slot for callers and is not read here.
 */
package com.norvara.user.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvara.user.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class TimeItemView extends FrameLayout {
    public int position;

    public RoundedImageView image;
    public TextView text;

    public TimeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.time_item, this);

        image = findViewById(R.id.border);
        text = findViewById(R.id.textview);
    }
}
