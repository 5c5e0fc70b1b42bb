/*
 * Drives the change-phone screen end to end against the test server: after login it loads the
 * user, types a new number, asks for an SMS code, reads that code back from the server and
 * confirms. It then waits for the screen to finish. Finally it checks the new number both on the
 * server and in the locally stored user data.
 */
package com.norvara.user.main.my.Info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.model.UserLocalData;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.model.response.UserInfoResModel;
import com.norvara.user.network.ApiClient2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Own class (so its own server): the changed phone would break the seed login of other tests. */
public class ChangePhoneActivityTest extends AppTestBase {

    /**
     * Fetches the user through the API client, and waitFor blocks until the callback fills the
     * one-slot array. The cast assumes the response is a UserInfoResModel.
     */
    private static UserInfoResModel.UserInfoModel serverUser() {
        final ResModel[] res = new ResModel[1];
        new ApiClient2(RuntimeEnvironment.getApplication()).getUserInfo(m -> res[0] = m);
        waitFor(() -> res[0] != null);
        return ((UserInfoResModel) res[0]).data;
    }

    @Test
    public void newPhoneWithSmsCodeIsSaved() {
        login();
        serverUser();
        ChangePhoneActivity activity = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        assertTrue(screen(activity).contains("13800000000"));
        ((EditText) activity.findViewById(R.id.edit_phone)).setText("13900000009");
        activity.findViewById(R.id.btn_getcode).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) activity.findViewById(R.id.edit_code)).setText(server.lastSmsCode("13900000009"));
        activity.findViewById(R.id.btn_ok).performClick();
        waitFor(activity::isFinishing);
        assertEquals("13900000009", serverUser().mobile);
        assertEquals("13900000009", UserLocalData.getInstance().getPhoneNumber());
    }
}
