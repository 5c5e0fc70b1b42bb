/*
 * Handles WeChat Pay results in an activity that shows the pay_result layout. The extData string
 * set when the payment started is split on spaces to decide the outcome. If it begins with "h5", a
 * local "h5payfinished" broadcast carries the second token on success or the third on failure.
 * Otherwise success opens PaySucActivity and broadcasts "paysuccessed", and failure shows a toast
 * with the error code. The activity finishes only after a pay response; other response types leave
 * it open.
 */
package com.norvara.user.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.main.my.Money.PaySucActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 支付成功，跳转到支付成功界面
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        setStatusBarTheme(false);

        this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResp payResp = (PayResp) baseResp;
            // extData must be non-null; for example "h5 urlA urlB" gives 3 tokens, and "ORD1 9.90"
            // gives 2, with the order number at index 0 and the amount at index 1.
            String[] subExtData = payResp.extData.split(" ");
            if (payResp.errCode == BaseResp.ErrCode.ERR_OK) {
                if (payResp.extData.startsWith("h5")) {
                    //H5支付完成
                    if (subExtData.length == 3) {
                        sendH5PayFinished(subExtData[1]);
                    }
                } else {
                    Intent intent = new Intent(this, PaySucActivity.class);
                    // With any other token count PaySucActivity is opened without the money and
                    // order number extras.
                    if (subExtData.length == 2) {
                        // "money","orderNo"
                        intent.putExtra("money", subExtData[1]);
                        intent.putExtra("ordernumber", subExtData[0]);
                    }
                    startActivity(intent);
                    // Sent after the success screen starts so in-app receivers listening for
                    // "paysuccessed" can react.
                    sendPaySuccessBroadcast();
                }
            } else {
                if (payResp.extData.startsWith("h5")) {
                    if (subExtData.length == 3) {
                        sendH5PayFinished(subExtData[2]);
                    }
                } else {
                    // The error code is formatted into the message; for example a user cancel
                    // shows -2.
                    Toast.makeText(this, getString(R.string.pay_result_callback_msg, String.valueOf(baseResp.errCode)), Toast.LENGTH_LONG).show();
                }
            }
            // Inside the pay branch only, so other response types keep this screen open.
            finish();
        }
    }

    private void sendPaySuccessBroadcast() {
        // Receivers must register for exactly this action string through LocalBroadcastManager to
        // get it.
        Intent intent = new Intent("paysuccessed");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendH5PayFinished(String url) {
        Intent intent = new Intent("h5payfinished");
        // The URL chosen from extData is passed on under the "url" extra.
        intent.putExtra("url", url);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
