/*
 * Checks the wallet's screens against the test server's seed data. It covers the balance, points
 * and monthly money records, the points history, coupon paging and the go-use path back to the
 * main screen, the pay code countdown, and receiver cleanup on leaving. Months are changed through
 * the header's date picker. An empty month is recognised by the tips view getting a positive
 * height. One test grows the server's coupon list by reflection so the coupon list needs a second
 * page.
 */
package com.norvara.user.main.my.Money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.common.PullLoadRecycler.PullLoadMoreRecyclerView;
import com.norvara.user.main.MainActivity;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

public class WalletTest extends AppTestBase {

    /** Logs in, loads the user as the my tab does, and opens the wallet with this month's records. */
    private static MoneyActivity openWallet() {
        // The user is fetched before the wallet is built.
        login();
        final ResModel[] res = new ResModel[1];
        new ApiClient2(RuntimeEnvironment.getApplication()).getUserInfo(m -> res[0] = m);
        waitFor(() -> res[0] != null);
        MoneyActivity wallet = Robolectric.buildActivity(MoneyActivity.class).setup().get();
        // Waits for a current-month record to appear, so this month's records have loaded when
        // this returns.
        waitFor(() -> screen(wallet).contains("门诊诊疗费"));
        return wallet;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Consumes the next started intent, checks its target class and builds that activity from
        // the intent, without idling the looper first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the month picker from the list's header and picks the month. */
    private static void pickMonth(Activity activity, YearMonth month) {
        activity.findViewById(R.id.datebtn).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so YearMonth's 1-12 value is lowered by one. Any
        // day of the month would do, and 15 is used.
        picker.updateDate(month.getYear(), month.getMonthValue() - 1, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A month without records: its own label, no rows of the month shown before, and the tip. */
    private static void assertEmptyMonth(Activity activity, YearMonth month, String before) {
        View tips = activity.findViewById(R.id.tips);
        // The empty tip is shown by giving the tips view a positive layout height, so waiting on
        // that means the empty result has been applied.
        waitFor(() -> tips.getLayoutParams().height > 0);
        String s = screen(activity);
        assertTrue(s, s.contains(month.toString()) && tips.getHeight() > 0);
        // Neither last month's label nor the given row text from the month shown before may
        // remain.
        assertFalse(s, s.contains(YearMonth.now().minusMonths(1).toString()) || s.contains(before));
    }

    /** The seed user has 2 coupons and no server path adds any: repeat one so the list gets a second page. */
    @SuppressWarnings("unchecked")
    private static void giveSeedUserCoupons(int n) throws Exception {
        // Reads ApiServer's private store and its coupons list by reflection. Under the store's
        // lock it appends n copies of the first coupon, so with n = 20 the seed's 2 become 22.
        Field storeField = ApiServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(server);
        Field couponsField = store.getClass().getDeclaredField("coupons");
        couponsField.setAccessible(true);
        synchronized (store) {
            List<Object> coupons = (List<Object>) couponsField.get(store);
            for (int i = 0; i < n; i++) coupons.add(coupons.get(0));
        }
    }

    /** The wallet and the coupons, left with back, no longer hear broadcasts. */
    @Test
    public void leftWalletAndCouponsStopHearingBroadcasts() {
        openWallet();
        // Counts the receivers for both actions. Building a second wallet and a coupons screen
        // must each add one, and leaving both must bring the counts back.
        int pays = receivers("paysuccessed"), uses = receivers("gotousercoupon");
        ActivityController<MoneyActivity> wallet = Robolectric.buildActivity(MoneyActivity.class).setup();
        ActivityController<CouponActivity> coupons = Robolectric.buildActivity(CouponActivity.class).setup();
        assertEquals(pays + 1, receivers("paysuccessed"));
        assertEquals(uses + 1, receivers("gotousercoupon"));
        // The coupons screen is left first, then the wallet, each with back and then pause, stop
        // and destroy.
        for (ActivityController<? extends Activity> left : Arrays.asList(coupons, wallet)) {
            left.get().findViewById(R.id.btn_navleft).performClick();
            left.pause().stop().destroy();
        }
        assertEquals(pays, receivers("paysuccessed"));
        assertEquals(uses, receivers("gotousercoupon"));
    }

    @Test
    public void walletShowsBalancePointsAndRecordsByMonth() {
        MoneyActivity wallet = openWallet();
        String s = screen(wallet);
        // This month shows the balance, the points and two debits. The recharge belongs to last
        // month and must not appear.
        assertTrue(s, s.contains("¥100.00") && s.contains("50") && s.contains(YearMonth.now().toString()));
        assertTrue(s, s.contains("-58.00") && s.contains("-42.00") && s.contains("商城购物"));
        assertFalse(s.contains("微信充值"));

        YearMonth last = YearMonth.now().minusMonths(1);
        // Last month has the +200.00 recharge and none of this month's records.
        pickMonth(wallet, last);
        waitFor(() -> screen(wallet).contains("微信充值"));
        s = screen(wallet);
        assertTrue(s, s.contains("+200.00") && s.contains(last.toString()));
        assertFalse(s.contains("门诊诊疗费"));

        // Three months back has no records, so the tip must show and the +200.00 row must be gone.
        pickMonth(wallet, last.minusMonths(2));
        assertEmptyMonth(wallet, last.minusMonths(2), "+200.00");
        pickMonth(wallet, last);
        waitFor(() -> screen(wallet).contains("微信充值"));
        // Going back to a month with records collapses the tips view to height 0 again.
        assertEquals(0, wallet.findViewById(R.id.tips).getLayoutParams().height);
    }

    @Test
    public void pointsHistoryShowsThisMonthsPoints() {
        MoneyActivity wallet = openWallet();
        wallet.findViewById(R.id.scorepbtn).performClick();
        ScoreActivity score = follow(wallet, ScoreActivity.class);
        waitFor(() -> screen(score).contains("门诊消费赠送积分"));
        String s = screen(score);
        assertTrue(s, s.contains("+30") && s.contains("完善资料奖励") && s.contains("+10") && s.contains(YearMonth.now().toString()));
        assertFalse(s.contains("每日签到"));

        // Three months back holds no points, so the points history shows its empty state.
        YearMonth empty = YearMonth.now().minusMonths(3);
        pickMonth(score, empty);
        assertEmptyMonth(score, empty, "门诊消费赠送积分");
    }

    @Test
    public void couponsLoadMoreAndGoUseClosesWalletOnShopTab() throws Exception {
        // The main screen is built first, so that after the wallet closes the test can check which
        // tab it selected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MoneyActivity wallet = openWallet();
        giveSeedUserCoupons(20);
        wallet.findViewById(R.id.quanbtn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(wallet).getNextStartedActivityForResult();
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, request.intent).setup().get();
        RecyclerView list = ((PullLoadMoreRecyclerView) coupons.findViewById(R.id.pullLoadMoreRecyclerView)).getRecyclerView();
        // The first page holds 20 of the 22 coupons.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // Measuring and laying out the list at 1080x1200 gives it a real size. The large scroll
        // can then reach the end and bring in the next page, taking the count to 22.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        assertTrue(texts(list).contains("满100元可用"));

        // Go-use on the first row must finish the coupons screen. Its result is passed to the
        // wallet by hand, which must finish the wallet and leave the main screen on tab index 2.
        list.getChildAt(0).findViewById(R.id.gouse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(coupons.isFinishing());
        shadowOf(wallet).receiveResult(request.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertTrue(wallet.isFinishing());
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void payCodeShowsQrImageAndCountsDown() {
        MoneyActivity wallet = openWallet();
        wallet.findViewById(R.id.paycodebtn).performClick();
        PayCodeActivity code = follow(wallet, PayCodeActivity.class);
        TextView time = code.findViewById(R.id.time);
        // The countdown starts at 01:00, and one second of main-looper time must bring it to
        // 00:59.
        waitFor(() -> "01:00".equals(time.getText().toString()));
        assertTrue(screen(code).contains("付款码每60秒自动刷新，请勿泄露给他人"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:59", time.getText().toString());
        ImageView qr = code.findViewById(R.id.paymentcode);
        // The QR image arrives later than the text, so the test waits for a drawable.
        waitFor(() -> qr.getDrawable() != null);
    }
}
