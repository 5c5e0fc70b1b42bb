/*
 * Exercises the personal-info screen against the test server. It covers avatar changes from the
 * album and the camera (with and without a crop step, and across screen rebuilds), nickname edits,
 * and the rows that open the phone and password screens. It also covers refusals on the
 * change-phone screen. Most tests log in, load the user through serverUser, open the screen, then
 * drive its dialogs and activity results through Robolectric shadows. Avatar tests note the
 * server's avatar first and wait until the global user's avatar differs, then check that the
 * server and the local copy agree.
 */
package com.norvara.user.main.my.Info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.login.FindPwdActivity;
import com.norvara.user.model.UserGlobalData;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.model.response.UserInfoResModel;
import com.norvara.user.network.ApiClient2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class MyInfoActivityTest extends AppTestBase {

    /** The user as the server holds it (also stored in UserGlobalData, as the my tab does). */
    private static UserInfoResModel.UserInfoModel serverUser() {
        // The one-element array lets the callback lambda hand back the response, and waitFor polls
        // until it is set.
        final ResModel[] res = new ResModel[1];
        new ApiClient2(RuntimeEnvironment.getApplication()).getUserInfo(m -> res[0] = m);
        waitFor(() -> res[0] != null);
        return ((UserInfoResModel) res[0]).data;
    }

    /**
     * Logs in and fetches the user first, then builds the screen and runs it through setup, so it
     * is created and resumed when returned.
     */
    private static MyInfoActivity open() {
        login();
        serverUser();
        return Robolectric.buildActivity(MyInfoActivity.class).setup().get();
    }

    /** Taps the action sheet's item with this text. */
    private static void clickSheetItem(String label) {
        // The sheet is taken as the most recent dialog, so this must run right after the row click
        // that opened it. Its entries are the TextView children of llay_other.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup items = sheet.findViewById(R.id.llay_other);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(label)) {
                items.getChildAt(i).performClick();
                // Idling the main looper runs whatever the click posted, such as starting the
                // picker or the camera, before the caller inspects started activities.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no entry's text matches the label exactly, instead of doing nothing.
        throw new AssertionError("no item " + label);
    }

    private static void answerNickname(String name) {
        // Uses the latest alert dialog and casts its custom view to the nickname EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void avatarFromAlbumIsCroppedAndUploaded() throws Exception {
        MyInfoActivity activity = open();
        clickRow(activity.getWindow().getDecorView(), "头像");
        clickSheetItem("从手机相册中选择");
        // The album entry must start an ACTION_PICK activity for result. Its intent is kept so the
        // result can be delivered against that request.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // Writes a 400x300 solid red PNG into the cache dir; its file URI is returned as the
        // picked image.
        File png = new File(activity.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Notes the avatar URL before the result is delivered. Waiting for the global user's
        // avatar to differ from it is how the test knows the upload and refresh have finished.
        String before = serverUser().avatar;
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> !before.equals(UserGlobalData.getInstance().userInfo.avatar));
        String url = UserGlobalData.getInstance().userInfo.avatar;
        // The new URL must point at an uploaded avatar file. It is also the assertion message, so
        // a failure shows it.
        assertTrue(url, url.contains("/files/avatar_"));
        assertEquals(url, serverUser().avatar);
    }

    /** Writes a small red JPEG where the camera or crop screen was told to put its picture. */
    private static void writePhoto(Intent request) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The output URI comes from the request's EXTRA_OUTPUT extra, and getPath treats it as a
        // file URI.
        Uri uri = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(uri.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Takes a photo through the 拍照 item and answers the camera with it. */
    private static ShadowActivity.IntentForResult takePhoto(MyInfoActivity activity) throws Exception {
        // External storage is reported as mounted before the tap, so the camera path runs with
        // storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        clickRow(activity.getWindow().getDecorView(), "头像");
        clickSheetItem("拍照");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is written before returning, so the file exists by the time the caller
        // delivers the camera result.
        writePhoto(camera.intent);
        return camera;
    }

    @Test
    public void photoAndCropSurviveTheScreenBeingRebuilt() throws Exception {
        login();
        serverUser();
        // Keeps the controller rather than the activity, because recreate replaces the instance
        // and later calls must go through controller.get().
        ActivityController<MyInfoActivity> controller = Robolectric.buildActivity(MyInfoActivity.class).setup();
        ShadowActivity.IntentForResult camera = takePhoto(controller.get());
        // the system rebuilds the screen while the camera is open, and again while the crop is
        controller.recreate();
        // The camera result reaches the rebuilt instance with no data intent, so the output
        // location must still be known to it. It answers by starting a crop request.
        shadowOf(controller.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The crop's input data must equal the camera's output URI, which shows the photo's
        // location survived the rebuild.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        writePhoto(crop.intent);
        // After this rebuild, the crop result must still be handled by the newest instance and
        // lead to an upload.
        controller.recreate();
        String before = serverUser().avatar;
        shadowOf(controller.get()).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitFor(() -> !before.equals(UserGlobalData.getInstance().userInfo.avatar));
        assertEquals(UserGlobalData.getInstance().userInfo.avatar, serverUser().avatar);
    }

    @Test
    public void photoGoesUpUncroppedWhenNoAppCrops() throws Exception {
        MyInfoActivity activity = open();
        ShadowActivity.IntentForResult camera = takePhoto(activity);
        // With checkActivities on, starting an activity that no app resolves fails, so the crop
        // request cannot run and the photo must be uploaded as taken.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String before = serverUser().avatar;
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor(() -> !before.equals(UserGlobalData.getInstance().userInfo.avatar));
        assertEquals(UserGlobalData.getInstance().userInfo.avatar, serverUser().avatar);
    }

    @Test
    public void nicknameIsSavedAndRowsOpenPhoneAndPassword() {
        MyInfoActivity activity = open();
        clickRow(activity.getWindow().getDecorView(), "昵称");
        // The rename is seen by waiting for the new name in the list, and then confirmed on the
        // server.
        answerNickname("小乐爸爸");
        waitFor(() -> texts(activity.findViewById(R.id.rcView)).contains("小乐爸爸"));
        assertEquals("小乐爸爸", serverUser().name);

        clickRow(activity.getWindow().getDecorView(), "手机号");
        // Each getNextStartedActivity consumes one started intent, so the phone row must be
        // checked before the password row is tapped.
        assertEquals(ChangePhoneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickRow(activity.getWindow().getDecorView(), "登录密码");
        assertEquals(FindPwdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyNicknameAndCancelledPickChangeNothing() {
        MyInfoActivity activity = open();
        String name = serverUser().name;
        clickRow(activity.getWindow().getDecorView(), "昵称");
        // An empty answer must raise the empty-nickname toast.
        answerNickname("");
        assertEquals("用户昵称不能为空", ShadowToast.getTextOfLatestToast());

        clickRow(activity.getWindow().getDecorView(), "头像");
        clickSheetItem("从手机相册中选择");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick must be met with the cancel toast and leave the user's name on the
        // server unchanged.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        assertEquals(name, serverUser().name);
    }

    @Test
    public void changePhoneRefusesEmptyFieldsAndWrongCode() {
        login();
        serverUser();
        ChangePhoneActivity activity = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        // With both fields empty, both confirm and get-code report the empty phone first.
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_getcode).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edit_phone)).setText("13900000008");
        activity.findViewById(R.id.btn_getcode).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Once a code has been sent but none is typed, confirm reports the empty code.
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // The typed code must differ from the real one: 111111 if the server sent 000000,
        // otherwise 000000.
        String code = server.lastSmsCode("13900000008");
        ((EditText) activity.findViewById(R.id.edit_code)).setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the screen open and leaves the server's mobile at the number shown
        // before.
        assertFalse(activity.isFinishing());
        assertEquals("13800000000", serverUser().mobile);
    }
}
