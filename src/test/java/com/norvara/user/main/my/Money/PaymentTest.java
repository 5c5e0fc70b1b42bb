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

import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.common.PullLoadRecycler.PullLoadMoreRecyclerView;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.model.response.UserInfoResModel;
import com.norvara.user.network.ApiClient2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** Recharge (job 28) and withdrawal (job 32). */
public class PaymentTest extends AppTestBase {

    /** The user as the server holds it (also stored in UserGlobalData, as the my tab does). */
    private static UserInfoResModel.UserInfoModel serverUser() {
        final ResModel[] res = new ResModel[1];
        new ApiClient2(RuntimeEnvironment.getApplication()).getUserInfo(m -> res[0] = m);
        waitFor(() -> res[0] != null);
        return ((UserInfoResModel) res[0]).data;
    }

    private static MoneyActivity openWallet() {
        login();
        serverUser();
        MoneyActivity wallet = Robolectric.buildActivity(MoneyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return wallet;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RechargeActivity openRecharge() {
        MoneyActivity wallet = openWallet();
        String balance = serverUser().money;
        wallet.findViewById(R.id.rechargebtn).performClick();
        RechargeActivity recharge = follow(wallet, RechargeActivity.class);
        waitFor(() -> screen(recharge).contains("账户余额：¥" + balance));
        return recharge;
    }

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
        assertEquals(4, presets.getChildCount());
        assertEquals("100.00", amount.getText().toString());
        presets.getChildAt(1).performClick();
        assertEquals("200.00", amount.getText().toString());

        recharge.findViewById(R.id.btn_pay).performClick();
        PayActivity pay = follow(recharge, PayActivity.class);
        assertEquals("2", pay.getIntent().getStringExtra("czid"));
        assertTrue(screen(pay).contains("200.00"));
        pay(pay, "微信支付需要您先安装微信app,谢谢！");
        assertEquals(balance, serverUser().money);

        // The history lists the paid recharges only.
        recharge.findViewById(R.id.btn_navright).performClick();
        RechargeListActivity history = follow(recharge, RechargeListActivity.class);
        PullLoadMoreRecyclerView list = history.findViewById(R.id.pullLoadMoreRecyclerView);
        waitFor(() -> list.getRecyclerView().getAdapter().getItemCount() == 2);
        assertTrue(screen(history).contains("¥200.00") && screen(history).contains("¥100.00"));
    }

    @Test
    public void typedAmountDropsPresetAndBadAmountIsRefused() {
        RechargeActivity recharge = openRecharge();
        ((EditText) recharge.findViewById(R.id.edit_money)).setText("0");
        recharge.findViewById(R.id.btn_pay).performClick();
        PayActivity pay = follow(recharge, PayActivity.class);
        assertNull(pay.getIntent().getStringExtra("czid"));
        pay(pay, "请输入正确的充值金额");
        assertFalse(pay.isFinishing());
    }

    @Test
    public void withdrawFromWalletLowersBalance() {
        MoneyActivity wallet = openWallet();
        BigDecimal before = new BigDecimal(serverUser().money);
        wallet.findViewById(R.id.btn_navright).performClick();
        WithdrawalActivity withdraw = follow(wallet, WithdrawalActivity.class);
        waitFor(() -> screen(withdraw).contains("可提余额：¥" + before));
        withdraw.findViewById(R.id.btn_agree).performClick();
        ((EditText) withdraw.findViewById(R.id.name)).setText("张三");
        ((EditText) withdraw.findViewById(R.id.number)).setText("6222020000000000");
        ((EditText) withdraw.findViewById(R.id.bankname)).setText("工商银行");
        ((EditText) withdraw.findViewById(R.id.edit_money)).setText("30");
        withdraw.findViewById(R.id.btn_withdrawal).performClick();
        waitFor(() -> shadowOf(withdraw).peekNextStartedActivity() != null);
        WithdrawalSucActivity done = follow(withdraw, WithdrawalSucActivity.class);
        done.findViewById(R.id.btn_back).performClick();
        assertTrue(done.isFinishing());

        String after = before.subtract(new BigDecimal("30")).toString();
        assertEquals(after, serverUser().money);
        // A finished payment refreshes the wallet's balance from the server.
        LocalBroadcastManager.getInstance(wallet).sendBroadcast(new Intent("paysuccessed"));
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
        withdraw.findViewById(R.id.btn_withdrawal).performClick();
        waitFor(() -> "提现金额不能超过可提余额".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(withdraw).getNextStartedActivity());
    }
}
