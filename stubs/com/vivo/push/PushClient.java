// Stand-in for the vivo push SDK (a device service not served here): vivo push is not
// supported, so turning it on fails and there is no registration id.
package com.vivo.push;

import android.content.Context;

public class PushClient {

    /** State reported by turnOnPush: the device does not support vivo push. */
    public static final int NOT_SUPPORTED = 101;

    private static final PushClient INSTANCE = new PushClient();

    private PushClient() {
    }

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isSupport() {
        return false;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(NOT_SUPPORTED);
        }
    }

    public String getRegId() {
        return null;
    }
}
