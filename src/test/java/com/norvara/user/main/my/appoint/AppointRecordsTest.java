/*
 * Tests the appointment list screen against the server. book() creates records through ApiClient2
 * and waits for each reply. open() builds AppointListActivity, waits for the first page and lays
 * out the RecyclerView at a fixed size, so getChildAt returns bound rows. The list field keeps the
 * latest activity so tests can reach its views after open(). The tests cover a cancel, a cancel
 * rejected by the server, paging on scroll with a refresh in flight, and retrying a failed page.
 */
package com.norvara.user.main.my.appoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.common.PullLoadRecycler.PullLoadMoreRecyclerView;
import com.norvara.user.model.request.AppointSubmitReqModel;
import com.norvara.user.model.request.CancelAppointReqModel;
import com.norvara.user.model.response.AppointRecordsResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

public class AppointRecordsTest extends AppTestBase {

    /** Books a slot through the app's API, as AppointDetailActivity submits it. */
    private static ResModel book(String doctorId, int days, String time) {
        AppointSubmitReqModel req = new AppointSubmitReqModel();
        req.doctor_id = doctorId;
        // Dates are relative to today so every booking lies in the future; days=1 gives tomorrow's
        // ISO date in yyyy-mm-dd form.
        req.datetime = LocalDate.now().plusDays(days).toString();
        req.time = time;
        req.name = "乐乐";
        req.phone = "13800000000";
        // The one-element array lets the callback lambda store the asynchronous reply; the wait
        // below polls until it is filled.
        ResModel[] res = new ResModel[1];
        new ApiClient2(RuntimeEnvironment.getApplication()).request(req, m -> res[0] = m);
        waitFor(() -> res[0] != null);
        return res[0];
    }

    private AppointListActivity list;

    private RecyclerView open() {
        list = Robolectric.buildActivity(AppointListActivity.class).setup().get();
        // The id names the wrapper view; the RecyclerView inside it holds the adapter.
        RecyclerView rv = ((PullLoadMoreRecyclerView) list.findViewById(R.id.pullLoadMoreRecyclerView)).getRecyclerView();
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        // An explicit measure and layout makes the list create child views for its items, so
        // getChildAt(0) is a bound row.
        lay(rv);
        return rv;
    }

    private static void lay(RecyclerView rv) {
        // Exact 1080 by 800 specs fix the viewport, so the same rows are laid out on every run.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 800);
    }

    @Test
    public void cancelBookedAppointment() {
        login();
        // err 0 marks a successful booking.
        assertEquals(0, book("1", 1, "10:00").err);
        RecyclerView rv = open();
        View row = rv.getChildAt(0);
        String texts = String.join("|", texts(row));
        assertTrue(texts, texts.contains("已预约") && texts.contains("王雅琴") && texts.contains("10:00"));

        row.findViewById(R.id.cancelbtn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("预约已取消", ShadowToast.getTextOfLatestToast());
        // Lays out again so the row rebound after the cancel replaces the old child before the
        // button check.
        lay(rv);
        // A cancelled row has no cancel button, so the lookup returns null.
        assertNull(rv.getChildAt(0).findViewById(R.id.cancelbtn));

        // the server now holds it cancelled
        rv = open();
        texts = String.join("|", texts(rv.getChildAt(0)));
        assertTrue(texts, texts.contains("已取消") && texts.contains("10:00"));
    }

    @Test
    public void cancelOfAnAlreadyCancelledOneShowsServerMessage() {
        login();
        book("3", 2, "11:00");
        RecyclerView rv = open();
        // cancelled elsewhere while the list is open
        CancelAppointReqModel req = new CancelAppointReqModel();
        // The server id comes straight from the adapter's records for the first row.
        req.id = ((AppointAdapter) rv.getAdapter()).records.get(0).id;
        ResModel[] res = new ResModel[1];
        new ApiClient2(list).cancelAppoint(req, m -> res[0] = m);
        waitFor(() -> res[0] != null);

        rv.getChildAt(0).findViewById(R.id.cancelbtn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("该预约已取消", ShadowToast.getTextOfLatestToast());
        // The server rejected this cancel, and the row still shows its booked state.
        assertTrue(texts(rv.getChildAt(0)).contains("已预约"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        login();
        for (int i = 0; i < 21; i++) {
            // Worked values: i/17 puts 17 bookings on day 3 and 4 on day 4; 9 + i%17/2 gives the
            // hour and i%2*30 the minutes, so i=0 is 09:00, i=1 09:30, i=16 17:00 and i=17 day 4
            // at 09:00, each slot distinct.
            assertEquals(0, book("2", 3 + i / 17, String.format("%02d:%02d", 9 + i % 17 / 2, i % 2 * 30)).err);
        }
        RecyclerView rv = open();
        // The first page holds 20 of the 21 bookings, leaving one for page two.
        assertEquals(20, rv.getAdapter().getItemCount());
        // A very large scroll reaches the end whatever the row height, which triggers the load of
        // the next page.
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() > 20);
        assertEquals(View.GONE, list.findViewById(R.id.tips).getVisibility());

        // pulled down at the top, then scrolled down while the refresh is on its way
        rv.scrollBy(0, -100000);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((PullLoadMoreRecyclerView) list.findViewById(R.id.pullLoadMoreRecyclerView)).getChildAt(0);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Scrolling to the end while the refresh is pending must not add another page: the count
        // ends at 20, the refreshed first page alone.
        rv.scrollBy(0, 100000);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(20, rv.getAdapter().getItemCount());
    }

    @Test
    public void failedLoadMoreAsksForTheSamePageAgain() {
        login();
        for (int i = 0; i < 21; i++) {
            assertEquals(0, book("3", 5 + i / 17, String.format("%02d:%02d", 9 + i % 17 / 2, i % 2 * 30)).err);
        }
        RecyclerView rv = open();
        // Points the API at a port with nothing listening, so the next page request fails.
        System.setProperty("api.base.url", "http://127.0.0.1:1/api");
        rv.scrollBy(0, 100000);
        waitFor(() -> "请求失败，请稍后重试...".equals(ShadowToast.getTextOfLatestToast()));
        // Restores the base URL to the test server started by AppTestBase.
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/api");
        // Scrolling up and then down again produces a new end-of-list event, which retries the
        // load.
        rv.scrollBy(0, -100);
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() > 20);
        // the 21st row is the first booking above, the newest being listed first
        AppointRecordsResModel.AppointRecordModel first = ((AppointAdapter) rv.getAdapter()).records.get(20);
        // Had the retry asked for a later page than the failed one, index 20 would not hold this
        // booking.
        assertEquals(LocalDate.now().plusDays(5) + " 09:00", first.date + " " + first.time);
    }
}
