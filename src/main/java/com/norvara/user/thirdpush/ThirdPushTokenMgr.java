package com.norvara.user.thirdpush;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.qcloud.tim.uikit.TUIKit;

/**
 * Keeps the vendor push token of this device and hands it to the chat service, so offline chat
 * messages can reach the device.
 */
public class ThirdPushTokenMgr {
    private static final String TAG = ThirdPushTokenMgr.class.getSimpleName();

    private static final ThirdPushTokenMgr instance = new ThirdPushTokenMgr();

    private String thirdPushToken;

    private ThirdPushTokenMgr() {
    }

    public static ThirdPushTokenMgr getInstance() {
        return instance;
    }

    public synchronized void setThirdPushToken(String token) {
        this.thirdPushToken = token;
    }

    // Nothing to hand on until a vendor has given a token.
    public synchronized void setPushTokenToTIM() {
        if (TextUtils.isEmpty(thirdPushToken)) {
            Log.i(TAG, "setPushTokenToTIM: no push token yet");
            return;
        }
        TUIKit.setOfflinePushToken(thirdPushToken);
        Log.i(TAG, "setPushTokenToTIM: token handed to the chat service");
    }
}
