// Stand-in for the heytap (OPPO) push SDK (a device service not served here): heytap push is
// not supported, so registering fails and gives no registration id.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public final class HeytapPushManager {

    private HeytapPushManager() {
    }

    public static boolean isSupportPush() {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret,
                                ICallBackResultService callback) {
        if (callback != null) {
            callback.onRegister(-1, null);
        }
    }
}
