/*
 * Checks push setup when MainActivity starts under Robolectric, reading the results from
 * ShadowLog. On the default host manufacturer, the chat push channel logs that offline push is not
 * registered, and OPPOPushImpl.onRegister passes only a successful registration id to TUIKit. With
 * the manufacturer set to vivo, the vivo path logs its failure and the chat channel logs nothing.
 * The notification channel that OPPOPushImpl creates is named from a string resource whose id is
 * pinned to a fixed value.
 */
package com.norvara.user.thirdpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.main.MainActivity;
import com.tencent.qcloud.tim.uikit.TUIKit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

public class PushRegistrationTest extends AppTestBase {

    /**
     * Substring match on any entry under the tag. ShadowLog keeps entries until it is cleared, so
     * each test clears it right before setup().
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void hostFallsBackAndOppoTokenReachesChat() {
        login();
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(logged("ChatPushChannel", "offline push not registered"));

        // First a failure code with a null id, then code 0 with an id, then a failure code with an
        // empty id: only the successful call changes TUIKit's token, and the failure that follows
        // leaves it as it was.
        new OPPOPushImpl().onRegister(-1, null);
        new OPPOPushImpl().onRegister(0, "oppo-reg-1");
        assertEquals("oppo-reg-1", TUIKit.getOfflinePushToken());
        new OPPOPushImpl().onRegister(-1, "");
        assertEquals("oppo-reg-1", TUIKit.getOfflinePushToken());
    }

    @Test
    public void vivoDeviceAsksVivoPush() {
        login();
        // Changes Build.MANUFACTURER for this test only, which sends MainActivity down its vivo
        // branch instead of the default one.
        ShadowBuild.setManufacturer("vivo");
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(logged("MainActivity", "vivopush open vivo push fail state = 101"));
        assertTrue(ShadowLog.getLogsForTag("ChatPushChannel").isEmpty());
    }

    @Test
    public void notificationChannelIsNamedByThePinnedString() {
        Context app = RuntimeEnvironment.getApplication();
        // Fixes the generated id of the channel-name string, so a change in resource numbering
        // fails here.
        assertEquals(0x7f1000f0, R.string.system_default_channel);
        new OPPOPushImpl().createNotificationChannel(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first channel the manager holds as the one just created, which assumes that no
        // channel existed before this call.
        NotificationChannel channel = nm.getNotificationChannels().get(0);
        assertEquals("系统通知", channel.getName().toString());
        assertEquals(app.getString(R.string.system_default_channel), channel.getName().toString());
    }
}
