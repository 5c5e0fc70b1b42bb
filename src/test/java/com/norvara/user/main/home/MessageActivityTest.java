/*
 * Exercises MessageActivity against the test server. The setup waits until the adapter has its
 * header and at least one message, row re-lays the whole window at 480x800, and call turns an
 * ApiClient2 callback into a result by polling with waitFor. Bookings made through the API create
 * new server messages, which the first test pulls in with a simulated drag-to-refresh and then by
 * scrolling to load more, including one load-more while the server address is unreachable. The
 * second test taps an unread row and checks that the server's unread total drops by one.
 */
package com.norvara.user.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.common.PullLoadRecycler.PullLoadMoreRecyclerView;
import com.norvara.user.model.request.AppointSubmitReqModel;
import com.norvara.user.model.response.MsgCountResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageActivityTest extends AppTestBase {
    private MessageActivity activity;
    private PullLoadMoreRecyclerView list;
    private RecyclerView rv;

    @Before
    public void open() {
        login();
        activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        list = activity.findViewById(R.id.pullLoadMoreRecyclerView);
        rv = list.getRecyclerView();
        // Position 0 is the header row, so an item count above 1 means at least one message has
        // loaded.
        waitFor(() -> ((MessageAdapter) rv.getAdapter()).header != null && rv.getAdapter().getItemCount() > 1);
    }

    private View row(int position) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        // A position outside the laid-out 800-pixel window has no holder, so this returns null
        // instead of throwing.
        return holder == null ? null : holder.itemView;
    }

    private static ResModel call(java.util.function.Consumer<ApiClient2.ApiCallback> request) {
        ResModel[] res = new ResModel[1];
        // The one-element array lets the lambda store the response, and waitFor then polls until
        // the callback has fired.
        request.accept(m -> res[0] = m);
        waitFor(() -> res[0] != null);
        return res[0];
    }

    private static int unread() {
        return ((MsgCountResModel) call(cb -> new ApiClient2(RuntimeEnvironment.getApplication()).getMsgCount(cb))).data.total;
    }

    /** A booking through the app's API; the server then sends a 预约成功 message. */
    private static void book(String doctor, String time) {
        AppointSubmitReqModel req = new AppointSubmitReqModel();
        req.datetime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        req.clinic_id = "1";
        req.doctor_id = doctor;
        req.time = time;
        req.name = "乐乐";
        req.phone = "13800000000";
        req.desc = "复诊";
        // err 0 is asserted so that a rejected booking fails here, not later as a missing message.
        assertEquals(0, call(cb -> new ApiClient2(RuntimeEnvironment.getApplication()).request(req, cb)).err);
    }

    /** A finger drag down the list; the spinner then reports the refresh (Robolectric doesn't run its animation). */
    private void pullDown() throws Exception {
        row(0);
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Moves in 30-pixel steps from y 80 to 650, 20 moves in all, dragging far enough down from
        // the top of the list to start the refresh.
        for (int y = 80; y <= 650; y += 30) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getChildAt(0);
        assertTrue(swipe.isRefreshing());
        // This reads the private field mListener, so the helper depends on that internal field
        // name of SwipeRefreshLayout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void headerListRefreshAndLoadMore() throws Exception {
        row(0);
        String shown = screen(activity);
        for (String s : new String[]{"消息中心", "预约提醒、疫苗提醒与诊所公告", "会员积分到账", "疫苗接种提醒", "预约成功提醒",
                "宝宝的第二针乙肝疫苗即将到期，请尽快预约接种。"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // One header row plus the three messages the server starts with.
        assertEquals(1 + 3, rv.getAdapter().getItemCount());

        for (int i = 0; i < 20; i++) {
            // Minutes from 09:00 in half-hour steps. i from 0 to 16 gives 09:00 through 17:00
            // (9*60 + 30*16 = 1020, which is 17:00) with doctor 1, and i 17, 18 and 19 wrap to
            // 09:00, 09:30 and 10:00 with doctor 2, so no doctor is booked twice at the same time.
            int m = 9 * 60 + 30 * (i % 17);
            book(i < 17 ? "1" : "2", String.format("%02d:%02d", m / 60, m % 60));
        }
        pullDown();
        // After the refresh the list holds 20 of the now 23 messages, with a new booking message
        // first.
        waitFor(() -> rv.getAdapter().getItemCount() == 1 + 20);
        assertTrue(texts(row(1)).get(0).equals("预约成功"));

        // a failed load-more leaves page 2 to be asked for again
        System.setProperty("api.base.url", "http://127.0.0.1:1/api");
        rv.scrollBy(0, 100000);
        waitFor(() -> "请求失败，请稍后重试...".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/api");
        row(0);
        // Scrolling up and then down again triggers load-more once more, which must still ask for
        // page 2 and bring the list to all 23 messages.
        rv.scrollBy(0, -300);
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 1 + 23);
        row(0);
        rv.scrollBy(0, 100000);
        assertTrue(texts(row(23)).contains("预约成功提醒"));
        // One more bottom scroll must not add rows once every message is loaded.
        waitFor(() -> true);
        assertEquals(1 + 23, rv.getAdapter().getItemCount());
    }

    @Test
    public void tappingAnUnreadMessageMarksItRead() {
        int before = unread();
        int position = 1;
        // Scrolls one position at a time so that row() can find a holder for each candidate until
        // one shows the unread dot.
        while (row(position).findViewById(R.id.unread).getVisibility() != View.VISIBLE) {
            rv.scrollToPosition(++position);
        }
        row(position).performClick();
        int tapped = position;
        // tapped copies position into an effectively final local so that the lambda can use it.
        waitFor(() -> row(tapped).findViewById(R.id.unread).getVisibility() == View.GONE);
        assertEquals(before - 1, unread());
    }
}
