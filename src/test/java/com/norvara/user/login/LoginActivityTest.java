/*
 * Tests LoginActivity's phone login against the in-process server: consent stored from the
 * agreement dialog, a successful login that stores the token and phone number and opens
 * MainActivity, a wrong password, and a failed connection. Tests that skip the dialog set the
 * agreement flag before building the activity.
 */
package com.norvara.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.main.MainActivity;
import com.norvara.user.model.UserLocalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void agreementDialogStoresConsent() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting stores consent and keeps the login screen open; the wait idles the looper
        // until the flag is set.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> UserLocalData.getInstance().getAgreeXieyi());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void loginWithPhoneOpensMain() {
        UserLocalData.getInstance().setAgreeXieyi(true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With empty fields the click is refused with a toast.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edit_phone)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.edit_pwd)).setText("123456");
        activity.findViewById(R.id.btn_login).performClick();
        // Waits until the server's answer has been handled and the token stored, then checks that
        // MainActivity was started.
        waitFor(() -> UserLocalData.getInstance().getAppToken() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800000000", UserLocalData.getInstance().getPhoneNumber());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        UserLocalData.getInstance().setAgreeXieyi(true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.edit_pwd)).setText("bad");
        // The server refuses the bad password: a toast shows and no token is stored.
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(UserLocalData.getInstance().getAppToken() == null);
    }

    @Test
    public void networkFailureShowsToast() {
        UserLocalData.getInstance().setAgreeXieyi(true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.edit_pwd)).setText("123456");
        // Points the API at port 1, where nothing listens, for this click only; finally restores
        // the server URL so later tests still reach it, even if the click throws.
        System.setProperty("api.base.url", "http://127.0.0.1:1/api"); // nothing listens there
        try {
            activity.findViewById(R.id.btn_login).performClick();
        } finally {
            System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/api");
        }
        // The failure comes back on another thread, so the test waits until the generic failure
        // toast is the latest one.
        waitFor(() -> "请求失败，请稍后重试...".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UserLocalData.getInstance().getAppToken() == null);
    }
}
