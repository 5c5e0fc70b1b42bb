/*
 * Compound view that inflates date_item into itself and exposes its week and date TextViews as
 * public fields; position is a public slot for callers and is not read here.
 */
package com.norvara.user.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvara.user.R;

public class WeekDateView extends LinearLayout {
    public int position;

    public TextView weekView;
    public TextView dateView;

    public WeekDateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.date_item, this);

        weekView = findViewById(R.id.xinqi);
        dateView = findViewById(R.id.riqi);
    }
}
