/*
 * Covers the visit list and the four-tab visit detail. The first test goes from a row click
 * through each tab, and draws the assay text to a bitmap to count pixels of the server-hosted
 * inline image. The other tests check that the tabs come back after recreation, that
 * pull-to-refresh replaces rows, and that an unknown visit id shows the server's message.
 */
package com.norvara.user.main.my.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.common.PullLoadRecycler.PullLoadMoreRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;

// native graphics, so that drawing the text paints pixels
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MedicalRecordsTest extends AppTestBase {

    /**
     * Unwraps the pull-to-load wrapper to reach the RecyclerView whose adapter holds the rows.
     */
    private static RecyclerView list(MedicalListActivity activity) {
        PullLoadMoreRecyclerView plm = activity.findViewById(R.id.pullLoadMoreRecyclerView);
        return plm.getRecyclerView();
    }

    @Test
    public void visitListOpensDetailWithFourTabs() throws Exception {
        login();
        MedicalListActivity activity = Robolectric.buildActivity(MedicalListActivity.class).setup().get();
        RecyclerView rv = list(activity);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        // A 0 spec is UNSPECIFIED with size 0, so the list measures to its content; layout then
        // gives it 1080x1920 bounds, so children exist.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        String row = String.join("|", texts(rv.getChildAt(0)));
        assertTrue(row, row.contains("病例编号P000001") && row.contains("乐乐") && row.contains("¥128.00"));

        rv.getChildAt(0).performClick();
        // The shadow only records the start, so the test builds the detail itself from the
        // recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MedicalDetailActivity.class.getName(), intent.getComponent().getClassName());
        MedicalDetailActivity detail = Robolectric.buildActivity(MedicalDetailActivity.class, intent).setup().get();
        TabLayout tabs = detail.findViewById(R.id.tabs);
        // Four tabs appearing signals that the detail reply has arrived and been shown.
        waitFor(() -> tabs.getTabCount() == 4);
        String header = screen(detail);
        assertTrue(header, header.contains("乐乐") && header.contains("王雅琴") && header.contains("张江店"));
        assertTrue(header, header.contains("急性上呼吸道感染") && header.contains("发热、咳嗽2天"));

        tabs.getTabAt(1).select();
        // Idling runs the tab switch's fragment work, so the screen dump includes the new tab's
        // content.
        shadowOf(Looper.getMainLooper()).idle();
        String treatment = screen(detail);
        assertTrue(treatment, treatment.contains("1. 雾化吸入1次") && treatment.contains("金银花6克")
                && treatment.contains("小儿氨酚黄那敏颗粒"));

        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Fragment index 2 is taken as the assay tab, matching tab order; its content view holds
        // Spanned text that carries image spans.
        TextView assay = detail.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.content);
        assertTrue(assay.getText().toString().contains("白细胞计数(WBC): 8.6(4.0-10.0)"));
        // The inline image arrives from the server and takes the square shape of the 64x64 png.
        waitFor(() -> {
            // Index [0] expects at least one ImageSpan; the poll repeats until that span's
            // drawable is square.
            Drawable d = ((Spanned) assay.getText()).getSpans(0, assay.length(), ImageSpan.class)[0].getDrawable();
            return d.getIntrinsicWidth() == d.getIntrinsicHeight();
        });
        // and is drawn in the text, in the picture's own colour
        Bitmap shot = Bitmap.createBitmap(assay.getWidth(), assay.getHeight(), Bitmap.Config.ARGB_8888);
        assay.draw(new Canvas(shot));
        int colour;
        // The expected colour is read from the same png the server serves, at pixel (0,0), rather
        // than written into the test.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/img/assay1.png").openStream()) {
            colour = BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
        int drawn = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                // Only exact ARGB matches count, so blended edge pixels are left out.
                if (shot.getPixel(x, y) == colour) drawn++;
            }
        }
        assertTrue("pixels of the picture: " + drawn, drawn > assay.getWidth() * assay.getWidth() / 2);

        tabs.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        String fees = screen(detail);
        // Shows the amount due, the amount paid and a fee item name.
        assertTrue(fees, fees.contains("应收 158.00") && fees.contains("实收 128.00") && fees.contains("诊疗费"));
    }

    @Test
    public void detailTabsSurviveRotation() {
        login();
        // Builds the detail intent directly, with the extras the detail screen is started with,
        // instead of going through the list.
        Intent intent = new Intent().putExtra("visitid", "1").putExtra("childid", "1").putExtra("name", "乐乐");
        // Setting the class name with the app package makes the intent explicit.
        intent.setClassName("com.norvara.user", MedicalDetailActivity.class.getName());
        ActivityController<MedicalDetailActivity> controller = Robolectric.buildActivity(MedicalDetailActivity.class, intent).setup();
        waitFor(() -> ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabCount() == 4);
        // the fragment manager rebuilds the four tabs from their saved state
        controller.recreate();
        MedicalDetailActivity detail = controller.get();
        // Views are looked up on the new instance; the old activity's views are gone.
        TabLayout tabs = detail.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 4);
        String s = screen(detail);
        // Text from the first three tabs must appear again after recreation.
        assertTrue(s, s.contains("发热、咳嗽2天") && s.contains("金银花6克") && s.contains("白细胞计数(WBC): 8.6(4.0-10.0)"));
        tabs.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(detail).contains("实收 128.00"));
    }

    @Test
    public void pullToRefreshReplacesRows() {
        login();
        MedicalListActivity activity = Robolectric.buildActivity(MedicalListActivity.class).setup().get();
        RecyclerView rv = list(activity);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        PullLoadMoreRecyclerView plm = activity.findViewById(R.id.pullLoadMoreRecyclerView);
        // The cast expects the SwipeRefreshLayout to be the wrapper's first child.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) plm.getChildAt(0);
        // the pull-down gesture ends in the layout's refresh listener
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The refreshing flag clears once the reload has been handled.
        waitFor(() -> !swipe.isRefreshing());
        // A single row after refresh shows the reload replaced the earlier rows instead of
        // appending to them.
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void unknownVisitShowsServerMessage() {
        login();
        // Visit id 999 is one the server has no record for.
        Intent intent = new Intent().putExtra("visitid", "999").putExtra("childid", "1").putExtra("name", "乐乐");
        intent.setClassName("com.norvara.user", MedicalDetailActivity.class.getName());
        Robolectric.buildActivity(MedicalDetailActivity.class, intent).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast shows the server's own error message text.
        assertEquals("就诊记录不存在", ShadowToast.getTextOfLatestToast());
    }
}
