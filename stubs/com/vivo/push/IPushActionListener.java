// Stand-in for the vivo push SDK (a device service not served here): result of turnOnPush.
package com.vivo.push;

public interface IPushActionListener {

    /** 0 = push turned on; anything else is a failure. */
    void onStateChanged(int state);
}
