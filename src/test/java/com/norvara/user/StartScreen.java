/*
 * Builds LoginActivity under Robolectric, then idles the main looper until the agreement dialog
 * exists. It prints the visible texts of the activity and of the dialog, then draws both into one
 * bitmap and saves it as a PNG. The dialog is painted over a half-dark veil and centred on the
 * activity's size, so the picture shows what a user sees at first launch.
 */
package com.norvara.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.norvara.user.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start (tools/start.sh, not part of the test run): launches LoginActivity against the server
 * named by -Dapi.base.url, prints the visible texts and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The dialog appears only after setup, once the main looper has run, so waitFor idles the
        // looper until it exists; it fails after ten seconds.
        AppTestBase.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = activity.getWindow().getDecorView();
        View top = dialog.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + AppTestBase.screen(activity));
        System.out.println("dialog: " + String.join("|", AppTestBase.texts(top)));

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // Alpha 0x80 darkens the whole activity by about half, like the dim behind a dialog.
        canvas.drawARGB(0x80, 0, 0, 0);
        // Centres the dialog on the screen, e.g. a 1080-wide screen and a 900-wide dialog shift it
        // (1080 - 900) / 2 = 90 pixels right.
        canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
        top.draw(canvas);
        // The target directory must already exist, else FileOutputStream throws and the run fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
