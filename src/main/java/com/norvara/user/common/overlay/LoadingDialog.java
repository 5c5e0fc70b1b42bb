/*
 * Shows a full-screen overlay window through the WindowManager with a TipView centered in it, and
 * closes it on the back key or, by default, on a tap. show() builds a fresh OverlayLayout on each
 * call, adds the shared tipView, sizes the window and then starts the tip view. dismiss() removes
 * that window and clears overlayLayout, so a later dismiss() returns early. The context must be an
 * Activity, because show() casts it to read the display metrics.
 */
package com.norvara.user.common.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.norvara.user.common.CommonUtils;

public class LoadingDialog {

    private Context context;
    private OverlayLayout overlayLayout;
    private TipView tipView;
    /**
     * ARGB colour painted behind the tip view in show(); with an alpha of zero the screen
     * underneath stays visible.
     */
    private int backgroundColor = 0x00000000;
    /**
     * Read by onTouchEvent: when true, lifting a finger anywhere on the overlay dismisses it.
     */
    private boolean dismissOnTouchOutside = true;

    // whether the overlay window takes input focus
    private boolean focusable = true;

    public LoadingDialog(Context context) {
        this.context = context;
        tipView = new TipView(context);
    }

    /**
     * Root view of the overlay window, which sends back-key and touch events to dismiss().
     */
    private class OverlayLayout extends LinearLayout {
        public OverlayLayout(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Both the back key's down and up events arrive here, and the second dismiss() returns
            // early because overlayLayout is already null.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                dismiss();
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (dismissOnTouchOutside && event.getAction() == MotionEvent.ACTION_UP) {
                dismiss();
            }
            // Returning true for every event, ACTION_DOWN included, is what lets the later
            // ACTION_UP reach this view, and it keeps touches from falling through the overlay.
            return true;
        }
    }

    public void show() {
        overlayLayout = new OverlayLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overlayLayout.setLayoutParams(params);
        overlayLayout.setGravity(Gravity.CENTER);
        overlayLayout.setBackgroundColor(backgroundColor);
        overlayLayout.addView(tipView);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // Throws ClassCastException if the dialog was built with a non-Activity context.
        DisplayMetrics dm = CommonUtils.getDisplayMetrics((Activity) context);
        int statusBarHeight = CommonUtils.getStatusBarHeight(context);
        // Display height plus status bar height, e.g. 2200 + 80 = 2280 pixels, so the window
        // reaches past the status bar strip.
        wmParams.height = dm.heightPixels + statusBarHeight;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.format = PixelFormat.RGBA_8888;
        // New LayoutParams start with no flags, so the window is focusable by default; a
        // non-focusable window gets no key events, and the back key then cannot dismiss it.
        if (!focusable) {
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        wm.addView(overlayLayout, wmParams);
        tipView.start();
    }

    public void dismiss() {
        try {
            // Also guards calls made before any show().
            if (overlayLayout == null) {
                return;
            }
            // tipView is reused across show() calls, so it must be detached here before the next
            // show() adds it to a new layout.
            overlayLayout.removeAllViews();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(overlayLayout);
            overlayLayout = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works before or after show(), since tipView is created in the constructor.
     */
    public void setText(String t) {
        tipView.setText(t);
    }
}
