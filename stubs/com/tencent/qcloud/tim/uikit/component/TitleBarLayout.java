// Stand-in for Tencent TUIKit (not served by any registry here): the chat's title bar, the
// conversation title with an optional right icon.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBarLayout extends LinearLayout {

    private final TextView titleView;
    private final ImageView rightIcon;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = dp(12);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight(dp(48));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        rightIcon = new ImageView(context);
        rightIcon.setVisibility(View.GONE);
        addView(rightIcon, new LayoutParams(dp(24), dp(24)));
    }

    /**
     * Takes only the text and sets one centred title; TUIKit's setTitle also takes a position
     * argument that picks the left, middle or right text.
     */
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    /** 0 hides the right icon. */
    public void setRightIcon(int resId) {
        if (resId == 0) {
            rightIcon.setImageDrawable(null);
            rightIcon.setVisibility(View.GONE);
        } else {
            rightIcon.setImageResource(resId);
            rightIcon.setVisibility(View.VISIBLE);
        }
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
