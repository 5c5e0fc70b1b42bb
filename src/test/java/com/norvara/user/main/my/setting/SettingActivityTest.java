/*
 * Settings screen tests. Before each test, the cached client and about config in UserGlobalData is
 * cleared, MainActivity is started and the test waits until the client config has been fetched
 * again. row() builds SettingActivity once, lays out its list and returns a child. Position 0 is
 * the version check, 1 image cache, 2 about, and 3 holds the logout button. The tests cover an
 * up-to-date version, a download and install, a failed download, cache clearing, the about page
 * links, and logout clearing the session on the device and on the server.
 */
package com.norvara.user.main.my.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.login.LoginActivity;
import com.norvara.user.login.ProtocolActivity;
import com.norvara.user.main.MainActivity;
import com.norvara.user.model.UserGlobalData;
import com.norvara.user.model.UserLocalData;
import com.norvara.user.network.ApiClient2;
import com.tencent.qcloud.tim.uikit.TUIKit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

public class SettingActivityTest extends AppTestBase {

    /** Logged in on the main screen, which fetches the client config, then opens the settings. */
    @Before
    public void openSettingsFromMain() {
        login();
        // Nulling both fields makes the wait below end only on a fresh fetch, not on a value left
        // by an earlier test.
        UserGlobalData.getInstance().clientModel = null;
        UserGlobalData.getInstance().aboutModel = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        // clientModel carries the server version and download url that the first row uses.
        waitFor(() -> UserGlobalData.getInstance().clientModel != null);
    }

    private SettingActivity settings;
    private RecyclerView rows;

    /**
     * Builds the activity only on the first call; setting settings to null forces a new one, which
     * the cache test uses to recompute the size label.
     */
    private View row(int position) {
        if (settings == null) {
            settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            rows = settings.findViewById(R.id.rcView);
        }
        // Idling applies pending adapter updates before the list is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // Child index equals adapter position only while the list is unscrolled, which holds here.
        return rows.getChildAt(position);
    }

    private static void click(View v) {
        v.performClick();
        // Idles after the click so the toasts and dialogs the handler posts exist before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sameVersionIsUpToDate() {
        // The server's version equals the installed version name, so no update is offered.
        assertEquals("1.0", UserGlobalData.getInstance().clientModel.version);
        assertTrue(texts(row(0)).contains("当前v1.0"));
        click(row(0));
        assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void olderInstalledVersionDownloadsAndInstalls() throws Exception {
        // the installed app is older than the server's version
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.norvara.user").versionName = "0.9";
        // External storage is reported as mounted for the download to run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The row label reads the installed version from package info, not the server's.
        assertTrue(texts(row(0)).contains("当前v0.9"));
        click(row(0));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本是否更新", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog downloading = ShadowDialog.getLatestDialog();
        ProgressBar progress = downloading.findViewById(R.id.id_progress);
        Intent[] install = new Intent[1];
        // Assigning inside the lambda keeps the intent that ended the wait, since
        // getNextStartedActivity removes it from the queue.
        waitFor(() -> (install[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertFalse(downloading.isShowing());
        assertTrue(progress.getProgress() > 90);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(settings.getExternalFilesDir(null), "user/1.0"); // the app's own folder, not shared storage
        // The file holds the test server's download body, checked by its text.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains("version 1.0"));
    }

    @Test
    public void failedDownloadClosesProgressAndSays() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.norvara.user").versionName = "0.9";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only the download URL changes, so the version compare still offers the update and only
        // the download fails.
        UserGlobalData.getInstance().clientModel.downurl = "http://127.0.0.1:1/download/app.apk"; // nothing listens there
        click(row(0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog downloading = ShadowDialog.getLatestDialog();
        waitFor(() -> !downloading.isShowing());
        assertEquals("下载失败，请稍后重试...", ShadowToast.getTextOfLatestToast());
        // A failed download starts no install.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void clearImageCacheAfterConfirm() throws Exception {
        // nothing cached: no dialog
        click(row(1));
        // With an empty cache the click opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Worked number: 3000 bytes saved is shown as 3.00 kB, so the label divides by 1000 and
        // keeps two decimals.
        ImageLoader.getInstance().getDiskCache().save("http://127.0.0.1/img/a.png", new ByteArrayInputStream(new byte[3000]), null);
        // A new activity is needed so its label reads the new cache size.
        settings = null;
        // The row's second text is the size label.
        String size = texts(row(1)).get(1);
        assertEquals("3.00 kB", size);
        click(row(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定清除" + size + "的缓存吗", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After clearing, the row shows only its title.
        assertEquals(1, texts(row(1)).size());
    }

    @Test
    public void aboutUsWithAgreementLinks() {
        click(row(2));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        // The about content is loaded from the server; the phone number appearing marks the load
        // as done.
        waitFor(() -> screen(about).contains("400-800-1234"));
        String s = screen(about);
        assertTrue(s, s.contains("诺瓦拉儿童诊所") && s.contains("service@norvara.example") && s.contains("上海市浦东新区张江路100号"));

        about.findViewById(R.id.xieyi).performClick();
        Intent xieyi = shadowOf(about).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), xieyi.getComponent().getClassName());
        assertTrue(xieyi.getStringExtra("url").endsWith("/h5/xieyi"));
        about.findViewById(R.id.yinsi).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getStringExtra("url").endsWith("/h5/yinsi"));
    }

    @Test
    public void logoutClearsSessionEverywhere() {
        // The token is kept so it can be put back later, to check the server has dropped it.
        String token = UserLocalData.getInstance().getAppToken();
        assertNotNull(TUIKit.getLoginUser());
        click(row(3).findViewById(R.id.set_logout));
        // Logout finishes the settings screen and opens the login page.
        waitFor(() -> settings.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(UserLocalData.getInstance().getAppToken());
        // The chat library's logged-in user is cleared as well.
        assertNull(TUIKit.getLoginUser());

        // the server no longer knows the old token: the app's answer to 6666 clears it again
        UserLocalData.getInstance().setAppToken(token);
        // The callback is empty, so only the client's shared reply handling can clear the token.
        new ApiClient2(settings).getUserInfo(m -> { });
        waitFor(() -> UserLocalData.getInstance().getAppToken() == null);
    }
}
