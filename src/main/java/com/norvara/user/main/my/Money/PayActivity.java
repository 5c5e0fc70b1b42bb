/*
 * Payment step of a recharge. It shows the amount from the "money" extra and, when the button is
 * tapped, submits that amount with the "czid" extra through ApiClient2.submitRecharge. A
 * successful response carries prepaid-order parameters, which launchWxPay copies into a PayReq and
 * passes to the WeChat Open SDK. A local "paysuccessed" broadcast closes the screen, and onDestroy
 * unregisters that receiver.
 */
package com.norvara.user.main.my.Money;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.model.request.RechargeReqModel;
import com.norvara.user.model.response.RechargeSubmitResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PayActivity extends BaseActivity
{

    /**
     * SDK handle created once in onCreate. launchWxPay uses it to check that the app is installed
     * and to send the request.
     */
    private IWXAPI wxApi;
    private BroadcastReceiver payReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        getNavTitle().setText("支付");
        initBackButton();

        registerPaySuccessReceiver();

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

        TextView moneyText = findViewById(R.id.edit_money);
        // Shown exactly as passed in; the same extra is read again when the order is submitted.
        moneyText.setText(getIntent().getStringExtra("money"));

        Button payButton = findViewById(R.id.btn_pay);
        CommonUtils.setRoundBackground(this, payButton, 25, getResources().getColor(R.color.colorMain));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRecharge();
            }
        });
    }
    private void requestRecharge()
    {
        // The callback hides the loader first, whatever the outcome.
        showLoading();
        RechargeReqModel model = new RechargeReqModel();
        // RechargeActivity puts czid only when a preset amount is selected. For a typed amount
        // this is null, and only money describes the recharge.
        model.cz_id = getIntent().getStringExtra("czid");
        model.money = getIntent().getStringExtra("money");

        ApiClient2 apiClient2 = new ApiClient2(this);
        apiClient2.submitRecharge(model, new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {
                hideLoading();
                if(resModel != null)
                {
                    if(resModel.err == ResModel.ErrorCodeSuccess)
                    {
                        RechargeSubmitResModel model1 = (RechargeSubmitResModel)resModel;
                        // data holds the payment parameters and the order details used to build
                        // the SDK request.
                        launchWxPay(model1.data);
                    }
                    else{
                        Toast.makeText(PayActivity.this, resModel.msg, Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(PayActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void registerPaySuccessReceiver()
    {
        IntentFilter filter=new IntentFilter("paysuccessed");
        payReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver,filter);
    }
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        super.onDestroy();
    }
    private void launchWxPay(RechargeSubmitResModel.RechargeInfoModel model)
    {
        // If the app is not installed, no request is sent and the user only sees a toast. The
        // loader has already been hidden by then.
        if(!wxApi.isWXAppInstalled()) {
            Toast.makeText(PayActivity.this, "微信支付需要您先安装微信app,谢谢！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Every field is copied unchanged from the server's wxpay_param; the app computes none of
        // them.
        PayReq payReq = new PayReq();
        payReq.appId = model.wxpay_param.appid;
        payReq.partnerId = model.wxpay_param.partnerid;
        payReq.prepayId = model.wxpay_param.prepayid;
        payReq.packageValue = model.wxpay_param.packageValue;
        payReq.nonceStr = model.wxpay_param.noncestr;
        payReq.timeStamp = model.wxpay_param.timestamp;
        payReq.sign = model.wxpay_param.sign;

        // The SDK returns extData with its payment response, so the order number and amount reach
        // that handler joined by one space. For example, order_sn "A1" and pay_money "30" give "A1
        // 30".
        payReq.extData = model.order_sn + " " + model.pay_money;

        // This only hands the request to the payment app; its outcome is not reported to this
        // method.
        wxApi.sendReq(payReq);
    }
}
