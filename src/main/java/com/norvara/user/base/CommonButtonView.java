/*
 * Compound view that inflates the commonbutton layout as its own children and keeps its image and
 * title views in public fields for callers to configure; it can be created from XML attributes.
 */
package com.norvara.user.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvara.user.R;

public class CommonButtonView extends LinearLayout {

    public ImageView icon;
    public TextView titleView;
    public int state;

    public CommonButtonView(Context context, AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater.from(context).inflate(R.layout.commonbutton, this);
        icon = (ImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.title);
    }
}
