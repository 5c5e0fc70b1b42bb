/*
 * Tests the account screens against the in-process server: registering with an SMS code, resetting
 * a password, the protocol page, skipping login with a stored session, a token the server doesn't
 * know, and declining the agreement. SMS codes are read back from the server with lastSmsCode.
 * Results are checked by logging in through ApiClient2 and reading the answer's err and msg.
 * Answers arrive on other threads, so each step idles the main looper until the toast or callback
 * it expects has come.
 */
package com.norvara.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.common.CircleProgressView;
import com.norvara.user.main.MainActivity;
import com.norvara.user.main.my.Info.MyInfoActivity;
import com.norvara.user.main.my.Money.PayCodeActivity;
import com.norvara.user.model.UserLocalData;
import com.norvara.user.model.request.LoginReqModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Register, reset password, protocol page, staying logged in, the 6666 answer, and declining the agreement. */
public class AccountActivitiesTest extends AppTestBase {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks and waits for the toast the click leads to. */
    private static String clickForToast(View v) {
        // Clears earlier toasts first, so an old toast can't satisfy the wait.
        ShadowToast.reset();
        v.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The server's answer to a phone login, through the app's API. */
    private static ResModel serverLogin(String mobile, String password) {
        LoginReqModel req = new LoginReqModel();
        req.mobile = mobile;
        req.password = password;
        ResModel[] res = new ResModel[1];
        // The lambda keeps the answer, and waitFor idles the main looper until it arrives, failing
        // after ten seconds.
        new ApiClient2(RuntimeEnvironment.getApplication()).login(req, m -> res[0] = m);
        waitFor(() -> res[0] != null);
        return res[0];
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.edit_phone, "13900000001");
        Button getCode = a.findViewById(R.id.btn_getcode);
        assertEquals("验证码已发送", clickForToast(getCode));
        // The resend countdown runs on the main looper: after one second the button reads 59
        // seconds and stays disabled, and after the other 59 it is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重试", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // Uses the code the server recorded for this number.
        type(a, R.id.edit_code, server.lastSmsCode("13900000001"));
        type(a, R.id.edit_pwd, "abc123");
        a.findViewById(R.id.btn_agree).performClick();
        a.findViewById(R.id.btn_register).performClick();
        // The screen finishes once registration succeeds, and the new password then logs in with
        // err 0.
        waitFor(a::isFinishing);
        assertEquals(0, serverLogin("13900000001", "abc123").err);
    }

    @Test
    public void registerRefusesMissingAgreementEmptyFieldsAndWrongCode() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With the agreement not ticked, the register button shows an alert; its positive button
        // dismisses it.
        a.findViewById(R.id.btn_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("请先阅读并同意示例应用《服务协议》"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        a.findViewById(R.id.btn_agree).performClick();
        type(a, R.id.edit_phone, "13900000002");
        // A phone number alone is not enough: an empty code is refused with a toast.
        assertEquals("验证码不能为空", clickForToast(a.findViewById(R.id.btn_register)));

        // err answer from the server: shown as given, the screen stays
        type(a, R.id.edit_code, "000000");
        type(a, R.id.edit_pwd, "abc123");
        // Code 000000 was never sent, so the server's message is shown and nothing is registered,
        // as the later login's msg confirms.
        assertEquals("验证码已过期，请重新获取", clickForToast(a.findViewById(R.id.btn_register)));
        assertFalse(a.isFinishing());
        assertEquals("该手机号未注册", serverLogin("13900000002", "abc123").msg);
    }

    @Test
    public void resetPasswordFromLogin() {
        // Creates the account through the API, so only the reset goes through the screens.
        registerUser("13900000003", "old111");
        UserLocalData.getInstance().setAgreeXieyi(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_forgetpwd).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FindPwdActivity.class.getName(), next.getComponent().getClassName());

        FindPwdActivity a = Robolectric.buildActivity(FindPwdActivity.class, next).setup().get();
        type(a, R.id.edit_phone, "13900000003");
        assertEquals("验证码不能为空", clickForToast(a.findViewById(R.id.btn_ok)));
        assertEquals("验证码已发送", clickForToast(a.findViewById(R.id.btn_getcode)));
        // A leading x makes the code wrong while keeping the real digits.
        type(a, R.id.edit_code, "x" + server.lastSmsCode("13900000003"));
        type(a, R.id.edit_pwd, "new222");
        assertEquals("验证码错误", clickForToast(a.findViewById(R.id.btn_ok)));
        assertFalse(a.isFinishing());

        type(a, R.id.edit_code, server.lastSmsCode("13900000003"));
        assertEquals("密码已重置，请使用新密码登录", clickForToast(a.findViewById(R.id.btn_ok)));
        assertTrue(a.isFinishing());
        // After the reset the old password fails with err 1 and the new one logs in with err 0.
        assertEquals(1, serverLogin("13900000003", "old111").err);
        assertEquals(0, serverLogin("13900000003", "new222").err);
    }

    @Test
    public void profilePasswordRowOpensReset() {
        login();
        ResModel[] info = new ResModel[1];
        // Loads user info the way the My tab does before the profile screen opens; the row at
        // adapter position 3 is expected to open FindPwdActivity.
        new ApiClient2(RuntimeEnvironment.getApplication()).getUserInfo(m -> info[0] = m); // as the My tab does
        waitFor(() -> info[0] != null);
        MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = a.findViewById(R.id.rcView);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(FindPwdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementLinkOpensProtocolPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView text = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "《隐私政策》");
        Spanned s = (Spanned) text.getText();
        // Takes a position one past the start of the link text, so getSpans finds the clickable
        // span covering it.
        int at = s.toString().indexOf("《隐私政策》") + 1;
        s.getSpans(at, at, ClickableSpan.class)[0].onClick(text);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), next.getComponent().getClassName());

        ProtocolActivity page = Robolectric.buildActivity(ProtocolActivity.class, next).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The protocol page loads the yinsi page from the test server.
        assertEquals("http://127.0.0.1:" + server.port() + "/h5/yinsi", shadowOf(web).getLastLoadedUrl());
        assertTrue(screen(page).contains("服务协议"));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // At 100 percent progress the circle is fully transparent.
        assertEquals(0f, ((CircleProgressView) page.findViewById(R.id.circleprogress)).getAlpha(), 0f);
    }

    @Test
    public void declineAgreementClosesLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertFalse(UserLocalData.getInstance().getAgreeXieyi());
    }

    @Test
    public void storedSessionSkipsLogin() {
        login();
        // With the session that login() stored, LoginActivity goes straight to MainActivity and
        // finishes.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // a token without the WeChat binding stays on the login screen
        UserLocalData.getInstance().setBindwx(false);
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(a.isFinishing());
    }

    @Test
    public void unknownTokenClearsSessionAndOpensLogin() {
        login();
        // The server doesn't know this token, so the first request from PayCodeActivity gets an
        // answer that clears the session and opens LoginActivity with CLEAR_TOP.
        UserLocalData.getInstance().setAppToken("not-a-token");
        PayCodeActivity a = Robolectric.buildActivity(PayCodeActivity.class).setup().get();
        Intent[] started = new Intent[1];
        // Assigns inside the condition to keep the intent the poll took, because
        // getNextStartedActivity removes it and a second call would return null.
        waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertNull(UserLocalData.getInstance().getAppToken());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The phone binding flag is cleared along with the token.
        assertFalse(UserLocalData.getInstance().getBindPhone());
    }

    /**
     * Registers through the API alone: request a code, read it from the server, then register with
     * it; the callback slot is reset between the two calls so the second wait doesn't see the
     * first answer.
     */
    private static void registerUser(String mobile, String password) {
        LoginReqModel req = new LoginReqModel();
        req.mobile = mobile;
        ResModel[] res = new ResModel[1];
        new ApiClient2(RuntimeEnvironment.getApplication()).sendVerifyCode(req, m -> res[0] = m);
        waitFor(() -> res[0] != null);
        req.code = server.lastSmsCode(mobile);
        req.password = password;
        res[0] = null;
        new ApiClient2(RuntimeEnvironment.getApplication()).register(req, m -> res[0] = m);
        waitFor(() -> res[0] != null);
        assertEquals(0, res[0].err);
    }

    /**
     * Depth-first search for the first TextView whose text contains part; returns null if there is
     * none.
     */
    private static TextView findText(View v, String part) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), part);
                if (t != null) return t;
            }
        }
        return null;
    }
}
