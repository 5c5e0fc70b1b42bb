package com.norvara.user.main.home.chat;

import android.os.Build;
import android.util.Log;

/**
 * Picks the device vendor's offline push for the chat: Huawei (and Honor) devices use HMS, vivo
 * devices vivo push; OPPO is asked by MainActivity itself, and every other device ends in
 * handleOtherPush.
 */
public class ChatPushChannel {
    private static final String TAG = ChatPushChannel.class.getSimpleName();

    public static boolean isHuawei() {
        return isVendor("huawei") || isVendor("honor");
    }

    public static boolean isVivo() {
        return isVendor("vivo");
    }

    // No vendor push on this device: chat messages arrive only while the app runs.
    public static void handleOtherPush() {
        Log.i(TAG, "no vendor push for " + Build.MANUFACTURER + "/" + Build.BRAND
                + ", offline push not registered");
    }

    private static boolean isVendor(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
