// Stand-in for Tencent TUIKit (not served by any registry here): login state and the offline
// push token of the in-process chat service; conversations and messages live in ChatStore.
package com.tencent.qcloud.tim.uikit;

import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.util.HashMap;
import java.util.Map;

public final class TUIKit {

    private static String loginUser;
    private static final Map<String, String> pushTokens = new HashMap<>();

    private TUIKit() {
    }

    /** Keeps userId as the logged-in user; there is no server, so it always succeeds. */
    public static void login(String userId, String userSig, IUIKitCallBack callBack) {
        synchronized (TUIKit.class) {
            loginUser = userId == null ? "" : userId;
        }
        ChatStore.get().notifyChanged();
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }

    public static void logout(IUIKitCallBack callBack) {
        synchronized (TUIKit.class) {
            loginUser = null;
        }
        ChatStore.get().notifyChanged();
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }

    /** The id given to login, or null when nobody is logged in. */
    public static synchronized String getLoginUser() {
        return loginUser;
    }

    /** Keeps the device's push token for the logged-in user. */
    public static synchronized void setOfflinePushToken(String token) {
        pushTokens.put(userKey(), token);
    }

    public static synchronized String getOfflinePushToken() {
        return pushTokens.get(userKey());
    }

    static synchronized String userKey() {
        return loginUser == null ? "" : loginUser;
    }
}
