// Stand-in for Tencent TUIKit (not served by any registry here): shows a pop-up menu view at a
// point inside a parent view.
package com.tencent.qcloud.tim.uikit.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public final class PopWindowUtil {

    private PopWindowUtil() {
    }

    /** Shows content at (x, y) relative to parent's top-left corner and returns the window. */
    public static PopupWindow popupWindow(View content, View parent, int x, int y) {
        PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        window.showAtLocation(parent, Gravity.TOP | Gravity.START, location[0] + x, location[1] + y);
        return window;
    }
}
