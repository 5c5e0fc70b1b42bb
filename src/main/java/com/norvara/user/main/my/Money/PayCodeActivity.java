/*
 * Fetches a payment code image and remark through ApiClient2.getPaymentCode and shows them with a
 * countdown of the seconds the code has left. showPaymentCode seeds remainingSeconds from the
 * response and schedules countdownTask. That task ticks once a second on a Handler bound to the
 * main thread until it reaches zero, and onDestroy removes any pending tick. formatCountdown turns
 * a seconds string into mm:ss or hh:mm:ss.
 */
package com.norvara.user.main.my.Money;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.model.response.PaymentCodeResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

/**
 * 付款码
 */
public class PayCodeActivity extends BaseActivity
{
    private TextView countdownView;
    /**
     * Created as a field initializer on the main thread, so ticks run there and can update views
     * directly.
     */
    private Handler handler = new Handler();
    private long remainingSeconds;

    /**
     * Set when the countdown reaches zero. From then on countdownTask stops rescheduling itself.
     */
    private boolean expired = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_code);
        getNavTitle().setText("付款码");
        initBackButton();

        countdownView = findViewById(R.id.time);

        loadPaymentCode();
    }
    private void loadPaymentCode()
    {
        showLoading();
        ApiClient2 client2 = new ApiClient2(this);
        client2.getPaymentCode(new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {
                hideLoading();
                if(resModel != null)
                {
                    if(resModel.err == ResModel.ErrorCodeSuccess)
                    {
                        PaymentCodeResModel model = (PaymentCodeResModel)resModel;
                        showPaymentCode(model.data);
                    }
                    else{
                        Toast.makeText(PayCodeActivity.this, resModel.msg, Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(PayCodeActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void showPaymentCode(PaymentCodeResModel.PaymentCodeModel model)
    {
        ImageView codeView = findViewById(R.id.paymentcode);
        TextView remarkTip = findViewById(R.id.remark);

        CommonUtils.loadImageSimple(this, codeView, true, model.code_pic_url);
        remarkTip.setText(model.remark);

        // The first text comes straight from the server value; the first decrement follows one
        // second later.
        countdownView.setText(formatCountdown(model.time));

        remainingSeconds = Integer.valueOf(model.time);
        // Removing any pending tick first leaves exactly one tick queued, even if a code is shown
        // again.
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 1000);
    }
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Decrement first, then display, so a start of 90 shows "01:30" and then "01:29".
            remainingSeconds--;
            countdownView.setText(formatCountdown(String.valueOf(remainingSeconds)));
            if(remainingSeconds <=0)
            {
                expired = true;
            }
            if(!expired){
                handler.postDelayed(this, 1000);
            }
        }
    };
    private String formatCountdown(String countdown)
    {
        String result;
        int time = Integer.parseInt(countdown);
        if(time < 60){
            // Under a minute. For example, 45 gives "00:45".
            result = String.format("00:%02d", time % 60);
        }
        else if(time < 60 * 60){
            // Under an hour. For example, 125 gives 2 min and 5 s, so "02:05".
            int min = time / 60;
            int sec = time % 60;
            result = String.format("%02d:%02d", min, sec);
        }
        else {
            // An hour or more. For example, 3725 gives 1 h, 3725 % 3600 = 125, so 2 min and 5 s,
            // giving "01:02:05".
            int hour = time / 3600;
            int min = time % 3600 / 60;
            int sec = time % 60;
            result = String.format("%02d:%02d:%02d", hour, min, sec);
        }
        return result;
    }
}
