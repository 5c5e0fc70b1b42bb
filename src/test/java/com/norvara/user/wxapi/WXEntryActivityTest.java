package com.norvara.user.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.login.BindPhoneActivity;
import com.norvara.user.login.LoginActivity;
import com.norvara.user.main.MainActivity;
import com.norvara.user.model.UserLocalData;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** WeChat login (no WeChat app on the host) and binding a phone after it. */
public class WXEntryActivityTest extends AppTestBase {

    /** WeChat hands back an authorization code; returns the screen the app opens next. */
    private static Intent wechatAnswers(String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(entry).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void wechatLoginOpensMain() {
        UserLocalData.getInstance().setAgreeXieyi(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_wxlogin).performClick();
        assertEquals("微信登录需要您先安装微信app,谢谢！", ShadowToast.getTextOfLatestToast());
        shadowOf(login).clearNextStartedActivities(); // the permission request

        // the seed user's phone is on the device: the server finds the account, nothing to bind
        UserLocalData.getInstance().setPhoneNumber("13800000000");
        Intent next = wechatAnswers("wx-code-seed");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(UserLocalData.getInstance().getAppToken());
        assertTrue(UserLocalData.getInstance().getBindWX() && UserLocalData.getInstance().getBindPhone());
    }

    @Test
    public void newWechatUserBindsPhone() {
        Intent next = wechatAnswers("wx-code-new");
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserLocalData.getInstance().getBindPhone());

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, next).setup().get();
        ((EditText) bind.findViewById(R.id.edit_phone)).setText("13900000009");
        bind.findViewById(R.id.btn_getcode).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())); // the loading overlay is gone
        ((EditText) bind.findViewById(R.id.edit_code)).setText(server.lastSmsCode("13900000009"));
        ((EditText) bind.findViewById(R.id.edit_pwd)).setText("wx1234");
        bind.findViewById(R.id.btn_ok).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(bind).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());

        // the server now holds the phone on that WeChat account: the next WeChat login goes straight in
        UserLocalData.getInstance().clear();
        assertEquals(MainActivity.class.getName(), wechatAnswers("wx-code-new").getComponent().getClassName());
    }
}
