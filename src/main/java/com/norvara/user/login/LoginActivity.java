/*
 * Shows the login screen, or jumps straight to the main screen when a stored token exists and both
 * the phone-bound and WeChat-bound flags are set. Otherwise it requests permissions and fetches
 * the client config asynchronously into UserGlobalData. That config supplies the agreement text
 * for a consent dialog, shown until the user agrees, and the URLs behind every agreement and
 * privacy link. A phone login goes through ApiClient2. On success it stores the phone number, then
 * either starts WeChat authorization or opens MainActivity, depending on the server's need_bindwx
 * value.
 */
package com.norvara.user.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.common.DensityUtils;
import com.norvara.user.common.PermissionUtil;
import com.norvara.user.main.MainActivity;
import com.norvara.user.model.UserGlobalData;
import com.norvara.user.model.UserLocalData;
import com.norvara.user.model.request.LoginReqModel;
import com.norvara.user.model.response.ClientResModel;
import com.norvara.user.model.response.LoginResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class LoginActivity extends BaseActivity {

    /**
     * Both fields are read when the login button is tapped; the phone field is read again when the
     * response arrives, so the stored number is whatever the field holds at that moment.
     */
    private EditText etPhone, etPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //starting page theme
        setTheme(R.style.AppTheme);
        // The theme is set before super.onCreate and setContentView so the layout inflates under
        // AppTheme.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //if user has logged in, jump to main activity
        if (  UserLocalData.getInstance().getAppToken() != null
                && UserLocalData.getInstance().getBindPhone()
                && UserLocalData.getInstance().getBindWX() ) {
            // All three stored values must hold; a token with either binding flag false stays on
            // the login screen. finish drops this screen from the back stack, and return skips the
            // permission request, config load and view wiring.
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            this.finish();
            return;
        }

        //check permission
        PermissionUtil.checkAndRequestPermissions(this);

        // The config result arrives later, so every link below checks clientModel for null before
        // using its URLs.
        loadClientConfig();

        etPhone = findViewById(R.id.edit_phone);
        etPassword = findViewById(R.id.edit_pwd);
        TextView xieyi = findViewById(R.id.xieyi);
        xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clientModel stays null until a config request succeeds, so taps before that, or
                // after a failed load, do nothing.
                if ( UserGlobalData.getInstance().clientModel == null ) return ;
                //show xieyi page
                Intent intent = new Intent(LoginActivity.this, ProtocolActivity.class);
                intent.putExtra("url", UserGlobalData.getInstance().clientModel.xieyi_h5_url);
                startActivity(intent);
            }
        });
        TextView yinsi = findViewById(R.id.yinsi);
        yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( UserGlobalData.getInstance().clientModel == null ) return ;
                //show yinsi page
                Intent intent = new Intent(LoginActivity.this, ProtocolActivity.class);
                intent.putExtra("url", UserGlobalData.getInstance().clientModel.yinsi_h5_url);
                startActivity(intent);
            }
        });
        Button button = findViewById(R.id.btn_login);
        CommonUtils.setRoundBackground(this, button, 25, getResources().getColor(R.color.colorMain));
        // Empty phone or password fields stop with a toast before any request is sent; the length
        // check does not trim, so a field holding only spaces passes.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etPhone.getText().toString().length() == 0) {
                    Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (etPassword.getText().toString().length() == 0) {
                    Toast.makeText(LoginActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // hideLoading is the first step of the callback, so the indicator is cleared on
                // every outcome, including a null model.
                showLoading();

                LoginReqModel reqModel = new LoginReqModel();
                reqModel.mobile = etPhone.getText().toString();
                reqModel.password = etPassword.getText().toString();
                ApiClient2 client = new ApiClient2(LoginActivity.this);
                client.login(reqModel, new ApiClient.ApiCallback() {
                    @Override
                    public void onResult(ResModel model) {
                        hideLoading();
                        if (model != null) {
                            if (model.err == ResModel.ErrorCodeSuccess) {
                                // The cast relies on login() delivering a LoginResModel when err
                                // is the success code.
                                LoginResModel res = (LoginResModel) model;

                                UserLocalData.getInstance().setPhoneNumber(etPhone.getText().toString());
                                // need_bindwx is parsed as an integer: 1 starts WeChat
                                // authorization without opening the main screen, and any other
                                // number opens MainActivity. In neither branch is this activity
                                // finished, so it stays under the next screen.
                                if ( Integer.valueOf(res.data.need_bindwx ) == 1 ) {
                                    loginWithWeChat();
                                } else {
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                // Server-side failures show the server's own msg text unchanged.
                                Toast.makeText(LoginActivity.this, model.msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A null model is handled as a failed request with a generic retry
                            // message.
                            Toast.makeText(LoginActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        Button forgetPwdBtn = findViewById(R.id.btn_forgetpwd);
        forgetPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, FindPwdActivity.class);
                startActivity(intent);
            }
        });
        Button registerBtn = findViewById(R.id.btn_register);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        // This button starts WeChat authorization directly, without a prior phone login.
        Button wxLoginBtn = findViewById(R.id.btn_wxlogin);
        wxLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithWeChat();
            }
        });
    }

    /**
     * Fetches the client config; null or unsuccessful results are dropped silently, leaving
     * clientModel unchanged. A successful result is stored in the shared UserGlobalData, where
     * RegisterActivity's agreement link also reads it, and may trigger the consent dialog.
     */
    private void loadClientConfig() {
        ApiClient2 client = new ApiClient2(this);
        client.getClientConfig( new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel model) {
                if ( model == null )  return;
                if ( model.err == ResModel.ErrorCodeSuccess ) {
                    ClientResModel res = (ClientResModel) model;
                    UserGlobalData.getInstance().clientModel = res.data;
                    // The stored flag is only set by the dialog's agree button, so the dialog
                    // reappears on each launch until the user agrees, and never appears before the
                    // config arrives.
                    if ( !UserLocalData.getInstance().getAgreeXieyi() ) {
                        showAgreementDialog( res.data.server_xieyi );
                    }
                }
            }
        });
    }

    /**
     * Each link range starts where indexOf finds the bracketed title, and its length 6 covers the
     * four title characters plus both brackets. For example, a title found at index 12 gives the
     * range 12 to 18. Only the first occurrence of each title becomes a link.
     */
    private void showAgreementDialog( String text ) {
        SpannableString ss = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if ( UserGlobalData.getInstance().clientModel == null ) return ;
                Intent intent = new Intent(LoginActivity.this, ProtocolActivity.class);
                intent.putExtra("url", UserGlobalData.getInstance().clientModel.xieyi_h5_url );
                startActivity(intent);
            }
        };
        // SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the start of the range join the span,
        // while text inserted at its end does not.
        ss.setSpan(clickableSpan, text.indexOf("《服务协议》"), text.indexOf("《服务协议》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if ( UserGlobalData.getInstance().clientModel == null ) return ;
                //show yinsi page
                Intent intent = new Intent(LoginActivity.this, ProtocolActivity.class);
                intent.putExtra("url", UserGlobalData.getInstance().clientModel.yinsi_h5_url );
                startActivity(intent);
            }
        };
        ss.setSpan(clickableSpan2, text.indexOf("《隐私政策》"), text.indexOf("《隐私政策》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // ClickableSpan draws an underline in the link color by default. This span covers the same
        // range, paints rgb(26,107,200) and turns the underline off.
        UnderlineSpan noUnderLineSpan = new UnderlineSpan() {
            @Override   public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor( Color.rgb(26,107,200) );
                textPaint.setUnderlineText(false);
            }
        };
        ss.setSpan(noUnderLineSpan, text.indexOf("《服务协议》"), text.indexOf("《服务协议》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        UnderlineSpan noUnderLineSpan2 = new UnderlineSpan() {
            @Override   public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor( Color.rgb(26,107,200) );
                textPaint.setUnderlineText(false);
            }
        };
        ss.setSpan(noUnderLineSpan2, text.indexOf("《隐私政策》"), text.indexOf("《隐私政策》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        TextView textView = new TextView( this );
        int padding = DensityUtils.dpToPx(this, 15.0f);
        textView.setTextSize(14);
        textView.setPadding( padding, padding, padding, padding);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ss);
        textView.setHighlightColor(getResources().getColor(android.R.color.transparent)); //长按时背景透明
        //退出监听事件
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining closes the login screen without storing agreement, so the dialog shows
                // again on the next launch.
                LoginActivity.this.finish();
            }
        };
        //同意监听事件
        DialogInterface.OnClickListener agreeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This flag is the one read in loadClientConfig; nothing else here records
                // agreement.
                UserLocalData.getInstance().setAgreeXieyi( true );
            }
        };

        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
                .setTitle("服务协议和隐私政策")
                .setPositiveButton("同意", agreeListener)
                .setNegativeButton("暂不使用", cancelListener)
                .setView(textView)
                .create();

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        // AlertDialog creates its buttons during show(), so getButton must come after show() to
        // return them for recoloring.
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.colorMain));
        negativeButton.setTextColor(Color.GRAY);
    }

    /**
     * Back-key events are consumed on both press and release, so the back key never leaves this
     * screen; every other key goes to the base class.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //必须拦截keycode为4的，即返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A new API handle is created on each call. The request only dispatches authorization to the
     * WeChat app, and no result is read in this method. When the app is missing, only a toast
     * appears, and a user who arrived from phone login stays on this screen unbound.
     */
    private void loginWithWeChat() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        //IWXAPI 是第三方app和微信通信的openapi接口
        if (api.isWXAppInstalled()){
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";//授权作用域：获取用户个人信息
            // The state value goes out with the request and comes back unchanged with the
            // authorization reply.
            req.state = "none";//用于保持请求和回调的状态，授权请求后原样带回给第三方
            api.sendReq(req);
        }else {
            Toast.makeText(LoginActivity.this,"微信登录需要您先安装微信app,谢谢！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For PermissionUtil's request a denial of the first permission only shows a warning and the
     * app carries on. Other request codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionUtil.REQUEST_CODE:
                // Only the first permission's result is checked, and an empty result array shows
                // no warning.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.toastLongMessage("未全部授权，部分功能可能无法使用！");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
