/*
 * Lets the user replace the account phone number: a code is requested for the typed number, and
 * the number plus code are then submitted as one profile edit. A successful code send starts a
 * sixty-second countdown on the code button. The countdown is a single Runnable that reposts
 * itself through a Handler. When the edit succeeds, the new number is written to UserLocalData and
 * to the shared UserGlobalData profile, a local "mobiledidchange" broadcast is sent, and the
 * screen closes.
 */
package com.norvara.user.main.my.Info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.model.UserGlobalData;
import com.norvara.user.model.UserLocalData;
import com.norvara.user.model.request.EditInfoReqModel;
import com.norvara.user.model.request.LoginReqModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

public class ChangePhoneActivity extends BaseActivity {
    private EditText phoneInput;
    private Button getCodeButton;
    /**
     * Created during field initialisation on the main thread, so the countdown ticks run there and
     * may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Becomes true when the countdown reaches 60 seconds, and stops the Runnable from rescheduling
     * itself.
     */
    private boolean canResend = false;
    /**
     * Time since the code was sent, in milliseconds, advanced by 1000 per tick rather than read
     * from a clock.
     */
    private long elapsedMillis = 0;
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            elapsedMillis += 1000;

            // After tick 1 the label reads 59秒后重试, and after tick 59 it reads 1秒后重试. Tick 60 gives
            // 60000/1000 = 60, which re-enables the button.
            if(elapsedMillis/1000 >= 60) {
                canResend = true;
                getCodeButton.setText("获取验证码");
                getCodeButton.setEnabled(true);
            }
            else {
                getCodeButton.setText(String.format("%d秒后重试", 60-elapsedMillis/1000));
                getCodeButton.setEnabled(false);
            }

            // Reposts one second later until resend is allowed, so sixty ticks run for each
            // successful code request.
            if(!canResend)
                handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        getNavTitle().setText("输入新手机号");
        initBackButton();

        final TextView phoneText = (TextView) findViewById(R.id.phonetv);
        // Shows the current number from the shared profile; it changes only after a successful
        // edit.
        phoneText.setText(UserGlobalData.getInstance().userInfo.mobile);
        final EditText codeEdit = (EditText) findViewById(R.id.edit_code);
        phoneInput = (EditText) findViewById(R.id.edit_phone);
        final Button button = (Button) findViewById(R.id.btn_ok);
        CommonUtils.setRoundBackground(this, button, 25, getResources().getColor(R.color.colorMain));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are checked only for emptiness; the format of the number or code is
                // not checked here.
                if(phoneInput.getText().toString().length()==0){
                    Toast.makeText(ChangePhoneActivity.this, "手机号不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(codeEdit.getText().toString().length()==0){
                    Toast.makeText(ChangePhoneActivity.this, "验证码不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                showLoading();
                final EditInfoReqModel model = new EditInfoReqModel();
                model.mobile = phoneInput.getText().toString();
                model.code = codeEdit.getText().toString();
                // The number and code go to the server in one edit request, and the server's msg
                // is shown whatever err says.
                new ApiClient2(ChangePhoneActivity.this).editUserInfo(model, new ApiClient.ApiCallback() {
                    @Override
                    public void onResult(ResModel resModel) {
                        hideLoading();
                        // A null response means the request itself failed, while a server
                        // rejection only shows its msg.
                        if(resModel!=null) {
                            Toast.makeText(ChangePhoneActivity.this, resModel.msg, Toast.LENGTH_SHORT).show();
                            if(resModel.err==ResModel.ErrorCodeSuccess){
                                // Local storage, the shared profile and the label are all updated
                                // before the broadcast, so receivers that read UserGlobalData see
                                // the new number.
                                UserLocalData.getInstance().setPhoneNumber(phoneInput.getText().toString());
                                UserGlobalData.getInstance().userInfo.mobile = phoneInput.getText().toString();
                                phoneText.setText(phoneInput.getText().toString());
                                sendPhoneChangedBroadcast();
                                finish();
                            }
                        }
                        else{
                            Toast.makeText(ChangePhoneActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        // Assigned here, before any code can be requested, so the countdown Runnable always finds
        // it set.
        getCodeButton = (Button) findViewById(R.id.btn_getcode);
        CommonUtils.setRoundBackground(this, getCodeButton, 15, getResources().getColor(R.color.colorMain));

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestVerifyCode();
            }
        });
    }

    public void requestVerifyCode(){
        // A number is required, and the countdown starts only when the server reports success, so
        // a failed send leaves the button usable.
        if(phoneInput.getText().toString().length()==0){
            Toast.makeText(ChangePhoneActivity.this, "手机号不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        final LoginReqModel model = new LoginReqModel();
        model.mobile = phoneInput.getText().toString();
        new ApiClient2(ChangePhoneActivity.this).sendVerifyCode(model,new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {
                hideLoading();
                if(resModel!=null) {
                    if(resModel.err==ResModel.ErrorCodeSuccess){
                        Toast.makeText(ChangePhoneActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                        canResend = false;
                        elapsedMillis = 0;
                        // a countdown already running is replaced, not doubled
                        handler.removeCallbacks(countdownTask);
                        handler.postDelayed(countdownTask, 1000);
                    }
                }
                else{
                    Toast.makeText(ChangePhoneActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending tick so the Runnable does not run after the activity is destroyed.
        handler.removeCallbacks(countdownTask);
    }

    private void sendPhoneChangedBroadcast(){
        // Receivers registered with LocalBroadcastManager must use this exact action; the intent
        // carries no extras.
        Intent intent = new Intent("mobiledidchange");
        LocalBroadcastManager.getInstance(ChangePhoneActivity.this).sendBroadcast(intent);
    }
}
