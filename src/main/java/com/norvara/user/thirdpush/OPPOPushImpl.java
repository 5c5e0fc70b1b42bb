/*
 * Implements the OPPO push callback interface: onRegister forwards a successful registration id to
 * ThirdPushTokenMgr, and the remaining callbacks only log their codes. createNotificationChannel
 * is a separate helper that creates the channel with id tuikit on Android 8 and later.
 */
package com.norvara.user.thirdpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.norvara.user.R;

/**
 * OPPO (heytap) push callbacks. A successful registration hands its id to ThirdPushTokenMgr,
 * which passes it to the chat service.
 */
public class OPPOPushImpl implements ICallBackResultService {
    private static final String TAG = OPPOPushImpl.class.getSimpleName();

    /**
     * Fixed id of the only channel this class creates.
     */
    private static final String CHANNEL_ID = "tuikit";

    // From Android 8 notifications need a channel; its name is the string system_default_channel.
    public void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Without a notification service the channel is skipped silently.
            if (manager == null) {
                return;
            }
            String name = context.getString(R.string.system_default_channel);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onRegister(int responseCode, String registerID) {
        Log.i(TAG, "onRegister responseCode: " + responseCode + " registerID: " + registerID);
        // Only code 0 with a non-empty id counts as success; anything else ends with the log line.
        // The token is set before setPushTokenToTIM is called.
        if (responseCode == 0 && !TextUtils.isEmpty(registerID)) {
            ThirdPushTokenMgr.getInstance().setThirdPushToken(registerID);
            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
        }
    }

    @Override
    public void onUnRegister(int responseCode) {
        // Unregistration, push time and status answers are logged and otherwise ignored.
        Log.i(TAG, "onUnRegister responseCode: " + responseCode);
    }

    @Override
    public void onSetPushTime(int responseCode, String pushTime) {
        Log.i(TAG, "onSetPushTime responseCode: " + responseCode + " pushTime: " + pushTime);
    }

    @Override
    public void onGetPushStatus(int responseCode, int status) {
        Log.i(TAG, "onGetPushStatus responseCode: " + responseCode + " status: " + status);
    }

    @Override
    public void onGetNotificationStatus(int responseCode, int status) {
        Log.i(TAG, "onGetNotificationStatus responseCode: " + responseCode + " status: " + status);
    }
}
