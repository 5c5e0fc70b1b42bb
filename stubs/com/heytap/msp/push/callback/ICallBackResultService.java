// Stand-in for the heytap (OPPO) push SDK (a device service not served here): the callbacks of
// HeytapPushManager.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {

    /** code 0 with a registration id on success. */
    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onSetPushTime(int code, String pushTime);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);
}
