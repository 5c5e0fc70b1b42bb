/*
 * Covers wallet recharge and withdrawal against the test server. Tests open the wallet or a child
 * screen, follow each started intent by building its target activity, and wait on toasts or screen
 * text for asynchronous results. To make a request fail, some tests point the api.base.url system
 * property at port 1 for a single screen build or refresh call, then restore it to the server's
 * port. Another test rewrites the server's recharge presets through reflection and restores the
 * default in a finally block.
 */
package com.norvara.user.main.my.Money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.common.PullLoadRecycler.PullLoadMoreRecyclerView;
import com.norvara.user.common.TimeItemView;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.model.response.UserInfoResModel;
import com.norvara.user.network.ApiClient2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Recharge and withdrawal. */
public class PaymentTest extends AppTestBase {

    /** The user as the server holds it (also stored in UserGlobalData, as the my tab does). */
    private static UserInfoResModel.UserInfoModel serverUser() {
        // The one-element array carries the callback's response out of the lambda until waitFor
        // sees it set.
        final ResModel[] res = new ResModel[1];
        new ApiClient2(RuntimeEnvironment.getApplication()).getUserInfo(m -> res[0] = m);
        waitFor(() -> res[0] != null);
        return ((UserInfoResModel) res[0]).data;
    }

    /**
     * Idles the main looper after setup, so work posted during creation has run before the test
     * touches the wallet.
     */
    private static MoneyActivity openWallet() {
        login();
        serverUser();
        MoneyActivity wallet = Robolectric.buildActivity(MoneyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return wallet;
    }

    /**
     * Runs pending main-looper work first so a start posted by a click has happened. It then
     * checks that the next started intent targets the expected class and builds that activity from
     * it. Each call consumes one started intent.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Reads the balance before opening recharge, then waits until the recharge screen shows it, so
     * the screen's details have loaded when this returns.
     */
    private static RechargeActivity openRecharge() {
        MoneyActivity wallet = openWallet();
        String balance = serverUser().money;
        wallet.findViewById(R.id.rechargebtn).performClick();
        RechargeActivity recharge = follow(wallet, RechargeActivity.class);
        waitFor(() -> screen(recharge).contains("账户余额：¥" + balance));
        return recharge;
    }

    /**
     * Success and refusal are seen only through the toast, so the caller passes the exact toast
     * text it expects.
     */
    private static void pay(PayActivity pay, String expectedToast) {
        pay.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void presetRechargeOrdersButStaysUnpaidWithoutWechat() {
        RechargeActivity recharge = openRecharge();
        String balance = serverUser().money;
        EditText amount = recharge.findViewById(R.id.edit_money);
        LinearLayout presets = recharge.findViewById(R.id.moneyparent);
        // Four presets are listed. The amount starts at 200.00, and clicking the third preset
        // (index 2) sets it to 500.00.
        assertEquals(4, presets.getChildCount());
        assertEquals("200.00", amount.getText().toString());
        presets.getChildAt(2).performClick();
        assertEquals("500.00", amount.getText().toString());

        recharge.findViewById(R.id.btn_pay).performClick();
        PayActivity pay = follow(recharge, PayActivity.class);
        // The third preset's id, 3, travels as the czid extra, and the pay screen shows its
        // amount.
        assertEquals("3", pay.getIntent().getStringExtra("czid"));
        assertTrue(screen(pay).contains("500.00"));
        // The expected toast asks for WeChat to be installed. The order is placed but not paid, so
        // the balance must be unchanged.
        pay(pay, "微信支付需要您先安装微信app,谢谢！");
        assertEquals(balance, serverUser().money);

        // The history lists the paid recharges only.
        recharge.findViewById(R.id.btn_navright).performClick();
        RechargeListActivity history = follow(recharge, RechargeListActivity.class);
        PullLoadMoreRecyclerView list = history.findViewById(R.id.pullLoadMoreRecyclerView);
        // The history holds exactly two rows, 200.00 and 100.00, so the 500.00 order just made is
        // not among them.
        waitFor(() -> list.getRecyclerView().getAdapter().getItemCount() == 2);
        assertTrue(screen(history).contains("¥200.00") && screen(history).contains("¥100.00"));
    }

    /** The server's default preset need not come first: it is shown chosen and sent. */
    @Test
    public void defaultPresetAfterTheFirstIsChosenAndSent() {
        RechargeActivity recharge = openRecharge();
        LinearLayout presets = recharge.findViewById(R.id.moneyparent);
        assertEquals(4, presets.getChildCount());
        // The second preset is the server's default: it is drawn in colorMain, and its id 2 and
        // amount 200.00 go to the pay screen.
        TimeItemView second = (TimeItemView) presets.getChildAt(1);
        assertEquals(recharge.getResources().getColor(R.color.colorMain), second.text.getCurrentTextColor());
        recharge.findViewById(R.id.btn_pay).performClick();
        PayActivity pay = follow(recharge, PayActivity.class);
        assertEquals("2", pay.getIntent().getStringExtra("czid"));
        assertEquals("200.00", pay.getIntent().getStringExtra("money"));
    }

    /** With no preset chosen (none is the default, or the options failed to load), pay sends no preset. */
    @Test
    public void payWithoutChosenPresetSendsNone() {
        // No preset is marked default here. The finally block marks cz_id 2 again so later tests
        // see that state.
        setDefaultPreset(null);
        try {
            RechargeActivity recharge = openRecharge();
            recharge.findViewById(R.id.btn_pay).performClick();
            assertNull(follow(recharge, PayActivity.class).getIntent().getStringExtra("czid"));
        } finally {
            setDefaultPreset("2");
        }

        // Only this build's options request goes to port 1 and fails. The URL is restored right
        // after the build, so later requests reach the real server.
        System.setProperty("api.base.url", "http://127.0.0.1:1/api");
        RechargeActivity failed = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/api");
        waitFor(() -> "请求失败，请稍后重试...".equals(ShadowToast.getTextOfLatestToast()));
        failed.findViewById(R.id.btn_pay).performClick();
        // Even after the failed load, pay opens the pay screen, with no czid.
        assertNull(follow(failed, PayActivity.class).getIntent().getStringExtra("czid"));
    }

    /** Marks the preset with this cz_id as the server's default (null: none). */
    @SuppressWarnings("unchecked")
    private static void setDefaultPreset(String czId) {
        // Reaches the server's private store and its rechargePresets list by reflection, and
        // writes under the store's lock. Index 0 of a preset is compared with czId, and index 3
        // gets 1 on a match and 0 otherwise, so null clears every preset.
        Object store = ReflectionHelpers.getField(server, "store");
        synchronized (store) {
            for (String[] preset : (List<String[]>) ReflectionHelpers.getField(store, "rechargePresets")) {
                preset[3] = preset[0].equals(czId) ? "1" : "0";
            }
        }
    }

    /** A refresh of the history that fails leaves no old row on screen. */
    @Test
    public void historyRefreshThatFailsShowsNoOldRows() {
        login();
        RechargeListActivity history = Robolectric.buildActivity(RechargeListActivity.class).setup().get();
        PullLoadMoreRecyclerView list = history.findViewById(R.id.pullLoadMoreRecyclerView);
        RecyclerView rv = list.getRecyclerView();
        // The two seed history rows must be laid out before the refresh.
        waitFor(() -> rv.getChildCount() == 2);
        assertTrue(texts(rv).contains("¥200.00"));

        // The SwipeRefreshLayout is taken as the list's first child. Its private mListener is
        // called directly, with the URL pointing at port 1, so this refresh fails.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getChildAt(0);
        swipe.setRefreshing(true);
        System.setProperty("api.base.url", "http://127.0.0.1:1/api");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/api");
        // Refreshing turning off shows the failed request has returned.
        waitFor(() -> !swipe.isRefreshing());
        // a few frames are drawn: a row still there would be a stale one
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, rv.getChildCount());
    }

    @Test
    public void typedAmountDropsPresetAndBadAmountIsRefused() {
        RechargeActivity recharge = openRecharge();
        ((EditText) recharge.findViewById(R.id.edit_money)).setText("0");
        // Typing an amount drops the preset, so no czid is sent. An amount of 0 is refused on pay,
        // and the pay screen stays open.
        recharge.findViewById(R.id.btn_pay).performClick();
        PayActivity pay = follow(recharge, PayActivity.class);
        assertNull(pay.getIntent().getStringExtra("czid"));
        pay(pay, "请输入正确的充值金额");
        assertFalse(pay.isFinishing());
    }

    /** A pay screen left with back no longer hears the payment broadcast. */
    @Test
    public void leftPayScreenStopsHearingPayments() {
        login();
        // Counts the receivers for paysuccessed. Setting up the pay screen must add one, and back
        // plus destroy must remove it again.
        int before = receivers("paysuccessed");
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class).setup();
        assertEquals(before + 1, receivers("paysuccessed"));
        pay.get().findViewById(R.id.btn_navleft).performClick();
        pay.pause().stop().destroy();
        assertEquals(before, receivers("paysuccessed"));
    }

    @Test
    public void withdrawFromWalletLowersBalance() {
        MoneyActivity wallet = openWallet();
        // BigDecimal keeps the amount exact. For example, 100.00 minus 30 gives 70.00, and
        // toString keeps both decimals so it can be compared with the server's string.
        BigDecimal before = new BigDecimal(serverUser().money);
        wallet.findViewById(R.id.btn_navright).performClick();
        WithdrawalActivity withdraw = follow(wallet, WithdrawalActivity.class);
        // Waits for the withdrawable balance to show, so the details have loaded before the form
        // is filled.
        waitFor(() -> screen(withdraw).contains("可提余额：¥" + before));
        // The refusal test shows the same empty form giving different toasts before and after
        // btn_agree is tapped, so the order of checks depends on this tap.
        withdraw.findViewById(R.id.btn_agree).performClick();
        ((EditText) withdraw.findViewById(R.id.name)).setText("张三");
        ((EditText) withdraw.findViewById(R.id.number)).setText("6222020000000000");
        ((EditText) withdraw.findViewById(R.id.bankname)).setText("工商银行");
        ((EditText) withdraw.findViewById(R.id.edit_money)).setText("30");
        withdraw.findViewById(R.id.btn_withdrawal).performClick();
        // The success screen is started only after the asynchronous request returns, so this waits
        // for a started intent before following it.
        waitFor(() -> shadowOf(withdraw).peekNextStartedActivity() != null);
        WithdrawalSucActivity done = follow(withdraw, WithdrawalSucActivity.class);
        done.findViewById(R.id.btn_back).performClick();
        assertTrue(done.isFinishing());

        String after = before.subtract(new BigDecimal("30")).toString();
        assertEquals(after, serverUser().money);
        // A finished payment refreshes the wallet's balance from the server.
        LocalBroadcastManager.getInstance(wallet).sendBroadcast(new Intent("paysuccessed"));
        // Waiting for the lowered balance on the wallet shows the wallet still listens while
        // another screen was on top, and that it reloads from the server.
        waitFor(() -> screen(wallet).contains("¥" + after));
    }

    @Test
    public void withdrawRefusesMissingFieldsAndOverdraft() {
        login();
        WithdrawalActivity withdraw = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
        waitFor(() -> screen(withdraw).contains("可提余额"));
        withdraw.findViewById(R.id.btn_withdrawal).performClick();
        assertEquals("提现金额不能为空", ShadowToast.getTextOfLatestToast());
        withdraw.findViewById(R.id.btn_agree).performClick();
        withdraw.findViewById(R.id.btn_withdrawal).performClick();
        assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());

        withdraw.findViewById(R.id.btn_agree).performClick();
        ((EditText) withdraw.findViewById(R.id.edit_money)).setText("100000");
        // An amount of 100000 is above the withdrawable balance. It must be refused with the
        // overdraft toast, and no screen may be started.
        withdraw.findViewById(R.id.btn_withdrawal).performClick();
        waitFor(() -> "提现金额不能超过可提余额".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(withdraw).getNextStartedActivity());
    }

    @Test
    public void withdrawBeforeDetailsLoadIsRefused() {
        login();
        // The details request of this build fails, so a withdrawal with an amount typed must still
        // be refused and start nothing.
        System.setProperty("api.base.url", "http://127.0.0.1:1/api");
        WithdrawalActivity withdraw = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/api");
        waitFor(() -> "请求失败，请稍后重试...".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) withdraw.findViewById(R.id.edit_money)).setText("30");
        withdraw.findViewById(R.id.btn_withdrawal).performClick();
        assertEquals("提现信息未获取，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(withdraw).getNextStartedActivity());
    }
}
