// Stand-in for Tencent TUIKit (not served by any registry here): long toasts from any thread.
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtil {

    private ToastUtil() {
    }

    public static void toastLongMessage(final String message) {
        final Context context = appContext();
        if (context == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    // The callers hand over no Context; the running application is looked up instead.
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
