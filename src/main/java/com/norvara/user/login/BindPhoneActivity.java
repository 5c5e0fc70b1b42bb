/*
 * Lets the user bind a phone number with an SMS code and a password. The get-code button calls
 * sendVerifyCode(). On success, that method starts a 60-second countdown: handler reposts
 * countdownRunnable once a second and relabels the button. The OK button checks that all three
 * fields are non-empty and then calls bindPhone. On success it stores the phone number and opens
 * MainActivity. handler, countdownDone and elapsedMillis are shared by the runnable and
 * sendVerifyCode(), and onDestroy() drops any pending tick.
 */
package com.norvara.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.main.MainActivity;
import com.norvara.user.model.UserLocalData;
import com.norvara.user.model.request.LoginReqModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

public class BindPhoneActivity extends BaseActivity {

    private Button getCodeButton;
    private EditText phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        setLineVisible(false);
        initBackButton();
        getCodeButton = findViewById(R.id.btn_getcode);
        CommonUtils.setRoundBackground(this, getCodeButton, 15, getResources().getColor(R.color.colorMain));
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });

        phoneEdit = findViewById(R.id.edit_phone);
        final EditText codeEdit = findViewById(R.id.edit_code);
        final EditText pwdEdit = findViewById(R.id.edit_pwd);

        Button okButton = (Button) findViewById(R.id.btn_ok);
        CommonUtils.setRoundBackground(this, okButton, 25, getResources().getColor(R.color.colorMain));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and the first empty field shows its toast and stops, so one
                // tap gives at most one message.
                if(phoneEdit.getText().toString().length() == 0){
                    Toast.makeText(BindPhoneActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(codeEdit.getText().toString().length() == 0){
                    Toast.makeText(BindPhoneActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(pwdEdit.getText().toString().length() == 0){
                    Toast.makeText(BindPhoneActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each onResult branch below calls hideLoading() first, so the loading view is
                // cleared on success, on an error code and on a null response.
                showLoading();
                LoginReqModel reqModel = new LoginReqModel();
                reqModel.mobile = phoneEdit.getText().toString();
                reqModel.code = codeEdit.getText().toString();
                reqModel.password = pwdEdit.getText().toString();
                ApiClient2 client2 = new ApiClient2(BindPhoneActivity.this);
                client2.bindPhone(reqModel, new ApiClient.ApiCallback() {
                    @Override
                    public void onResult(ResModel res) {
                        hideLoading();
                        // A null response is treated as a failed request.
                        if(res != null){
                            if(res.err == ResModel.ErrorCodeSuccess){
                                //绑定成功
                                UserLocalData.getInstance().setPhoneNumber(phoneEdit.getText().toString());
                                // Opens MainActivity without finishing this screen.
                                Intent intent = new Intent(BindPhoneActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                            else{
                                Toast.makeText(BindPhoneActivity.this, res.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{
                            //请求失败
                            Toast.makeText(BindPhoneActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Created during activity construction on the main thread, so it posts to the main looper and
     * countdownRunnable may touch the button directly.
     */
    private Handler handler = new Handler();

    //倒计时是否已结束
    private boolean countdownDone = false;

    /**
     * Time counted since the last successful send, in 1000 ms steps, one per tick.
     */
    private long elapsedMillis = 0;

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace: the first tick, a second after the send succeeds, makes this 1000, so the
            // label reads 59秒后重试; the 60th tick makes it 60000, and 60 >= 60 restores the label
            // and enables the button. The button is disabled only from the first tick.
            elapsedMillis = elapsedMillis + 1000;
            if((elapsedMillis / 1000) >= 60){
                //倒数60秒完成
                countdownDone = true;
                //更新UI
                getCodeButton.setText("获取验证码");
                getCodeButton.setEnabled(true);
            }
            else{
                //更新UI
                getCodeButton.setText(String.format("%d秒后重试", (60 - elapsedMillis / 1000)));
                getCodeButton.setEnabled(false);
            }
            //回调handler
            if(countdownDone == false){
                // Stops reposting once countdownDone is set, which ends the chain after the 60th
                // tick.
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Only the phone field is checked here; the code and password fields are not needed to request
     * a code.
     */
    public void sendVerifyCode(){
        if(phoneEdit.getText().toString().length() == 0){
            Toast.makeText(BindPhoneActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        LoginReqModel reqModel = new LoginReqModel();
        // The request carries only the mobile field.
        reqModel.mobile = phoneEdit.getText().toString();
        ApiClient2 client2 = new ApiClient2(BindPhoneActivity.this);
        client2.sendVerifyCode(reqModel, new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel res) {
                hideLoading();
                if(res != null){
                    if(res.err == ResModel.ErrorCodeSuccess){
                        Toast.makeText(BindPhoneActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                        //开启handler计时器
                        countdownDone = false;
                        // Resetting the count and removing any queued tick before posting means a
                        // second successful send restarts the countdown at 60, instead of running
                        // two tick chains that would count down twice as fast.
                        elapsedMillis = 0;
                        handler.removeCallbacks(countdownRunnable);
                        handler.postDelayed(countdownRunnable, 1000);
                    }
                }
                else{
                    //请求失败
                    Toast.makeText(BindPhoneActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes a queued tick so the runnable does not touch the button after the activity is
        // destroyed.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }
}
