/*
 * Runs the registration screen: the user must tick the agreement toggle and fill in phone, code
 * and password before a register request is sent. Success remembers the phone number and finishes
 * back to the opening screen. The get-code button requests a verification code, and on success
 * starts a 60-second countdown. The countdown is driven by a Handler on the main thread, which
 * relabels and disables the button once per second. The countdown state lives in fields shared by
 * the sendCode callback and the runnable, and onDestroy removes any pending tick.
 */
package com.norvara.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.model.UserGlobalData;
import com.norvara.user.model.UserLocalData;
import com.norvara.user.model.request.LoginReqModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

public class RegisterActivity extends BaseActivity {

    /**
     * Kept as a field because the countdown runnable relabels and enables it.
     */
    private Button getCodeButton;
    private EditText etPhone;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so posted ticks may touch views.
     */
    private Handler handler = new Handler();;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        setLineVisible( false );
        initBackButton();

        etPhone = findViewById(R.id.edit_phone);
        EditText etCode = findViewById(R.id.edit_code);
        EditText etPwd = findViewById(R.id.edit_pwd);
        //注册条款选择
        RelativeLayout agreeBtn = findViewById(R.id.btn_agree);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout's own selected state is the agreement flag the register button reads;
                // each tap flips it and swaps the check image.
                v.setSelected(!v.isSelected());

                ImageView imv = findViewById(R.id.agreeimg);
                if ( v.isSelected() ) { //勾选
                    imv.setBackgroundResource(R.drawable.checked);
                } else { //取消
                    imv.setBackgroundResource(R.drawable.check);
                }
            }
        });
        //注册按钮
        Button registerBtn = findViewById(R.id.btn_register);
        CommonUtils.setRoundBackground(this, registerBtn, 25, getResources().getColor(R.color.colorMain));
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreement is checked before the fields, so empty fields are not reported until
                // the box is ticked.
                if ( !agreeBtn.isSelected() ) {
                    new AlertDialog.Builder(RegisterActivity.this)
                            .setMessage("请先阅读并同意示例应用《服务协议》")
                            .setPositiveButton("知道了", null)
                            .create()
                            .show();
                    return;
                }
                // Fields are checked in the order phone, code, password, and the first empty one
                // stops the registration.
                if (etPhone.getText().toString().length() == 0) {
                    Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (etCode.getText().toString().length() == 0) {
                    Toast.makeText(RegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (etPwd.getText().toString().length() == 0) {
                    Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                showLoading();

                LoginReqModel reqModel = new LoginReqModel();
                reqModel.code = etCode.getText().toString();
                reqModel.mobile = etPhone.getText().toString();
                reqModel.password = etPwd.getText().toString();
                ApiClient2 client = new ApiClient2(RegisterActivity.this);
                client.register(reqModel, new ApiClient.ApiCallback() {
                    @Override
                    public void onResult(ResModel model) {
                        hideLoading();
                        if (model != null) {
                            if (model.err == ResModel.ErrorCodeSuccess) {
                                // Registration does not log in; finishing returns to the screen
                                // that opened this one.
                                UserLocalData.getInstance().setPhoneNumber(etPhone.getText().toString());
                                finish();
                            } else {
                                Toast.makeText(RegisterActivity.this, model.msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(RegisterActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        getCodeButton = findViewById(R.id.btn_getcode);
        CommonUtils.setRoundBackground(this, getCodeButton, 15, getResources().getColor(R.color.colorMain));
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

        TextView loginBtn = (TextView) findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This link only closes the screen, returning to whatever screen started it.
                finish();
            }
        });

        Button protocelBtn = (Button) findViewById(R.id.btn_protocel);
        protocelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( UserGlobalData.getInstance().clientModel == null ) return ;
                //show page
                Intent intent = new Intent(RegisterActivity.this, ProtocolActivity.class);
                intent.putExtra("url", UserGlobalData.getInstance().clientModel.xieyi_h5_url );
                startActivity(intent);
            }
        });
    }

    /**
     * Only the phone field is validated. A non-null reply with an error code shows nothing and
     * starts no countdown.
     */
    public void sendCode() {
        if (etPhone.getText().toString().length() == 0) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            showLoading();

            LoginReqModel reqModel = new LoginReqModel();
            reqModel.mobile = etPhone.getText().toString();
            ApiClient2 client = new ApiClient2( RegisterActivity.this );
            client.sendVerifyCode(reqModel, new ApiClient.ApiCallback() {
                @Override
                public void onResult(ResModel model) {
                    hideLoading();
                    if (model != null) {
                        if (model.err == ResModel.ErrorCodeSuccess) {
                            Toast.makeText(RegisterActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();

                            // Resetting the counters and removing any pending tick before posting
                            // keeps a single countdown running, even when a second send succeeds
                            // mid-countdown; otherwise two ticks per second would advance the
                            // count.
                            canResend = false;
                            elapsedMillis = 0;
                            handler.removeCallbacks(runnable);
                            // The first tick comes one second after success, so the button is
                            // first disabled then.
                            handler.postDelayed(runnable, 1000);
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Set to true only by the final tick, which also stops the reposting.
     */
    private boolean canResend = false;
    private long elapsedMillis = 0;
    /**
     * Each tick adds 1000 ms. After 15 ticks, elapsedMillis is 15000 and the button reads 45
     * seconds remaining, disabled. On tick 60 the original label returns, the button is enabled
     * and no further tick is posted.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            elapsedMillis += 1000;
            if ( elapsedMillis / 1000 >= 60 ) {
                canResend = true;
                getCodeButton.setText( "获取验证码");
                getCodeButton.setEnabled( true );
            } else {
                getCodeButton.setText(String.format("%d秒后重试", 60 - elapsedMillis / 1000));
                getCodeButton.setEnabled( false );
            }
            if ( !canResend ) {
                handler.postDelayed(this, 1000);    //every 1 second
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removing the pending tick stops the countdown from touching the button after the
        // activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
