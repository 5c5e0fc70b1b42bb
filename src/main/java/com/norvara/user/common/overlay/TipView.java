/*
 * Builds a vertical, centred box in code: an indeterminate spinner and a text line below it on a
 * rounded, translucent black background, sized to its content but at least 120 dp wide. The text
 * line stays hidden until setText gives it non-empty text.
 */
package com.norvara.user.common.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The box LoadingDialog shows in its overlay: a spinner and one line of text on a small rounded dark background.
 */
public class TipView extends LinearLayout {

    private ProgressBar progressBar;
    private TextView textView;

    public TipView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = dp(16);
        setPadding(padding, padding, padding, padding);
        setMinimumWidth(dp(120));

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(dp(8));
        background.setColor(0xCC000000);
        setBackground(background);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(dp(36), dp(36)));

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(10);
        // Hidden at first, so a box without a message shows only the spinner, without the 10 dp
        // gap.
        textView.setVisibility(GONE);
        addView(textView, textParams);

        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // shows the box and runs the spinner
    public void start() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    public void setText(String text) {
        textView.setText(text);
        // Null or empty text hides the line again, and its top margin with it.
        textView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    private int dp(float value) {
        // Truncates rather than rounds, e.g. 10 dp at density 2.75 gives 27 px where DensityUtils
        // would give 28.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
