package com.norvara.user.main.shop;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid whose vertical scrolling is always off; only the attribute constructor exists, so it is
 * created from XML.
 */
public class MyGridLayoutManager extends GridLayoutManager {
    private boolean scrollEnabled = true;

    public MyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically() {
        // 不可滚动，重写方法，使其返回false即可。
        // 如果是横向排列的GridLayoutManager，要重写canScrollHorizontally()的返回值为false
        return false;
    }
}
