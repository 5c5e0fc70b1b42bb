/*
 * Checks, through Robolectric's package manager, that WeChat's refresh broadcast resolves to
 * exactly one receiver, AppRegister. It then delivers that broadcast and expects AppRegister to
 * send WeChat's app-register broadcast in turn.
 */
package com.norvara.user.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.norvara.user.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class AppRegisterTest extends AppTestBase {

    @Test
    public void wechatRefreshBroadcastReachesAppRegister() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // The receiver is checked twice: the manifest query gives its class name, and the shadow
        // application's receiver list must hold an actual AppRegister instance.
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, found.size());
        assertEquals(AppRegister.class.getName(), found.get(0).activityInfo.name);
        assertTrue(shadowOf(app).getReceiversForIntent(intent).get(0) instanceof AppRegister);

        // onReceive registers the app with WeChat, which the SDK does by a broadcast to WeChat
        app.sendBroadcast(intent);
        // Robolectric runs onReceive on the main looper, so the looper is idled before the sent
        // intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        boolean registered = false;
        // Scans every broadcast the app has sent, so the check does not depend on where the
        // register broadcast falls among them.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            registered |= "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(sent.getAction());
        }
        assertTrue(registered);
    }
}
