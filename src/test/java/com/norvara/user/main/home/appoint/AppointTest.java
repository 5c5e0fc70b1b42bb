/*
 * Covers the booking flow. HomeAppointActivity lists a seven-day date strip, the clinics near the
 * last known location with their doctors, and an unread-message dot, and AppointDetailActivity
 * shows one doctor's time slots and submits a booking. setUp logs in, stores the phone number that
 * the success page must echo, and grants the location permissions, which one test takes back to
 * check that the list still loads. The helpers lay out a tall list, find a slot by its label and
 * tap with real touch events. A request is made to fail by pointing api.base.url at an unreachable
 * port and restoring it afterwards.
 */
package com.norvara.user.main.home.appoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.main.home.MessageActivity;
import com.norvara.user.model.UserGlobalData;
import com.norvara.user.model.UserLocalData;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

public class AppointTest extends AppTestBase {
    /**
     * Computed once when the class loads and reused as both the date extra and the expected date
     * in every test.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() {
        login();
        UserLocalData.getInstance().setPhoneNumber("13800000000"); // as LoginActivity stores it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        // The 20000-pixel height lets every row of this short list bind, so each asserted position
        // has a holder.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void clinicsNearTheUserDatesDoctorsAndUnreadDot() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The coordinates are set so that the first clinic comes out nearest and the second one
        // lies 10 to 20 km away, as the 1x.xkm pattern below expects.
        here.setLatitude(31.1880);
        here.setLongitude(121.4370);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // -1 marks the count as not yet fetched, so the wait below ends only after the activity
        // stores a real unread count.
        UserGlobalData.getInstance().unreadMsgCount = -1;

        HomeAppointActivity activity = Robolectric.buildActivity(HomeAppointActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rcView);
        waitFor(() -> rv.getAdapter() != null && UserGlobalData.getInstance().unreadMsgCount != -1);
        ViewGroup dates = row(rv, 0).findViewById(R.id.dateparent);
        assertEquals(7, dates.getChildCount());
        assertEquals("今天", texts(dates.getChildAt(0)).get(0));
        // Row 1 is the nearest clinic's header with its name and nearest-to-you label. Rows 2 and
        // 4 are doctors, and row 3 is the second clinic with its distance.
        assertEquals("[诺瓦拉儿童诊所（徐汇店）, 距您最近]", texts(row(rv, 1)).toString());
        assertTrue(texts(row(rv, 2)).contains("赵欣然"));
        assertTrue(texts(row(rv, 3)).get(1).matches("1\\d\\.\\dkm"));
        assertTrue(texts(row(rv, 4)).contains("王雅琴"));
        assertEquals(6, rv.getAdapter().getItemCount());
        ViewGroup right = activity.findViewById(R.id.rightparent);
        assertTrue(UserGlobalData.getInstance().unreadMsgCount > 0);
        // The last child of the right nav group is the unread dot, shown because the count is
        // above zero.
        assertEquals(View.VISIBLE, right.getChildAt(right.getChildCount() - 1).getVisibility());

        activity.findViewById(R.id.btn_navright).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a date whose load fails leaves the doctors of the date still shown, and that date
        System.setProperty("api.base.url", "http://127.0.0.1:1/api");
        // Chip 1 is tomorrow, and its load fails, so the shown doctor rows and the booking date
        // must stay on today.
        dates.getChildAt(1).performClick();
        waitFor(() -> "请求失败，请稍后重试...".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/api");
        row(rv, 4).findViewById(R.id.btn_yuyue).performClick();
        assertEquals(TODAY, shadowOf(activity).getNextStartedActivity().getStringExtra("date"));

        // 2 * 86400000 ms is two days, which gives the date of chip index 2.
        String third = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 2 * 86400000L));
        AppointAdapter adapter = (AppointAdapter) rv.getAdapter();
        // Holding the old appointData reference lets the wait detect, by identity, that the
        // adapter has received the new date's data.
        Object shownBefore = adapter.appointData;
        dates.getChildAt(2).performClick();
        waitFor(() -> adapter.appointData != shownBefore);
        row(rv, 4).findViewById(R.id.btn_yuyue).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppointDetailActivity.class.getName(), next.getComponent().getClassName());
        // The booking opened from row 4 after the reload carries doctor 1, clinic 1 and the third
        // day's date.
        assertEquals("1", next.getStringExtra("doctorid"));
        assertEquals("1", next.getStringExtra("clinicid"));
        assertEquals(third, next.getStringExtra("date"));
    }

    @Test
    public void deniedLocationStillListsTheClinics() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Denying both location permissions makes the activity start the permission library's
        // PermissionActivity, whose intent is taken from the shadow queue.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        HomeAppointActivity activity = Robolectric.buildActivity(HomeAppointActivity.class).setup().get();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        // Giving that activity a denial result for request code 1 runs the same callback as a real
        // refusal. The one-second idle lets any delayed follow-up run.
        Robolectric.buildActivity(PermissionActivity.class, ask).setup().get()
                .onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView rv = activity.findViewById(R.id.rcView);
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(7, ((ViewGroup) row(rv, 0).findViewById(R.id.dateparent)).getChildCount());
        // Without a location the list still starts with the date strip and a clinic header. Only
        // the name prefix is checked here.
        assertTrue(texts(row(rv, 1)).toString(), texts(row(rv, 1)).get(0).startsWith("诺瓦拉儿童诊所"));
    }

    private AppointDetailActivity openDetail(String doctor, String clinic) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointDetailActivity.class)
                .putExtra("doctorid", doctor).putExtra("clinicid", clinic).putExtra("date", TODAY);
        AppointDetailActivity activity = Robolectric.buildActivity(AppointDetailActivity.class, intent).setup().get();
        ViewGroup slots = activity.findViewById(R.id.timeparent);
        // The slots come from the server, so the helper returns only once the time grid has
        // children.
        waitFor(() -> slots.getChildCount() > 0);
        return activity;
    }

    private static View slot(AppointDetailActivity activity, String text) {
        ViewGroup slots = activity.findViewById(R.id.timeparent);
        for (int i = 0; i < slots.getChildCount(); i++) {
            if (texts(slots.getChildAt(i)).contains(text)) return slots.getChildAt(i);
        }
        // The error lists every slot's text, showing what the server offered when the expected
        // label is missing.
        throw new AssertionError(text + " not in " + texts(slots));
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // A real ACTION_DOWN and ACTION_UP pair at (5, 5), 50 ms apart, goes through the view's
        // touch handling and not only its click listener. The trailing waitFor lets any posted
        // work run.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> true);
    }

    @Test
    public void bookASlotShowsConfirmationAndTakesTheSlot() {
        AppointDetailActivity activity = openDetail("1", "1");
        assertTrue(screen(activity).contains("王雅琴"));
        assertEquals(7, ((ViewGroup) activity.findViewById(R.id.dateparent)).getChildCount());
        // Seven dates and seventeen time slots are what the test server offers this doctor for
        // today.
        assertEquals(17, ((ViewGroup) activity.findViewById(R.id.timeparent)).getChildCount());

        tap(slot(activity, "10:00 可约"));
        ((EditText) activity.findViewById(R.id.username)).setText("乐乐");
        ((EditText) activity.findViewById(R.id.des)).setText("发热两天，咳嗽");
        activity.findViewById(R.id.btn_appoint).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(AppointSucActivity.class.getName(), next[0].getComponent().getClassName());
        AppointSucActivity suc = Robolectric.buildActivity(AppointSucActivity.class, next[0]).setup().get();
        String shown = screen(suc);
        // The success page must echo the booking number prefix, doctor, clinic, date, time, name,
        // the phone number saved in setUp and the description.
        for (String s : new String[]{"预约编号：YY", "王雅琴", "诺瓦拉儿童诊所（张江店）", TODAY, "10:00", "乐乐", "13800000000", "发热两天，咳嗽"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // the form reloads: the booked slot is now full on the server
        waitFor(() -> texts(activity.findViewById(R.id.timeparent)).contains("10:00 已满"));
        // The name field is empty again, which shows the form was reset after the booking.
        assertEquals("", ((EditText) activity.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void slotPickedBeforeAnotherDateIsNotSent() {
        AppointDetailActivity activity = openDetail("2", "1");
        tap(slot(activity, "11:00 可约"));
        ViewGroup dates = activity.findViewById(R.id.dateparent);
        View today = dates.getChildAt(0);
        dates.getChildAt(1).performClick();
        // The date strip is rebuilt on a date change, so a new first child means the switch has
        // finished.
        waitFor(() -> dates.getChildAt(0) != today);
        ((EditText) activity.findViewById(R.id.username)).setText("乐乐");
        ((EditText) activity.findViewById(R.id.des)).setText("发热");
        activity.findViewById(R.id.btn_appoint).performClick();
        // The slot picked on the earlier date must be dropped, so submitting asks for a time and
        // starts nothing.
        waitFor(() -> "请选择预约时间".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void requiredFieldsAndMissingSlotAreRefused() {
        AppointDetailActivity activity = openDetail("2", "1");
        activity.findViewById(R.id.btn_appoint).performClick();
        // The checks run in order: name first, then description, both reported at once. The
        // missing slot is only reported after a wait.
        assertEquals("宝宝姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.username)).setText("乐乐");
        activity.findViewById(R.id.btn_appoint).performClick();
        assertEquals("病情描述不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.des)).setText("发热");
        activity.findViewById(R.id.btn_appoint).performClick();
        waitFor(() -> "请选择预约时间".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
