/*
 * Receives the callbacks WeChat delivers to the app: onCreate and onNewIntent hand the incoming
 * intent to the WeChat API object, which calls onReq for requests coming from WeChat and onResp
 * for results of requests the app sent earlier. Results of sharing, subscription, mini-program and
 * business-view commands are reported as toasts. A successful authorization response is sent to
 * the app's server as a login, whose reply opens either the phone-binding screen or the main
 * screen. Both callbacks finish the activity as their last step. MessageHandler, holding the
 * activity weakly, parses a JSON token result from messages whose what is 1.
 */
package com.norvara.user.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;
import com.norvara.user.login.BindPhoneActivity;
import com.norvara.user.main.MainActivity;
import com.norvara.user.model.UserLocalData;
import com.norvara.user.model.request.LoginReqModel;
import com.norvara.user.model.response.LoginResModel;
import com.norvara.user.model.response.ResModel;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信回调类
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Static so the static nested MessageHandler can use it for its error log.
     */
    private static String logTag = "MicroMsg.WXEntryActivity";

    /**
     * Created in onCreate and reused by onNewIntent, so intents delivered to an existing instance
     * go through the same API object.
     */
    private IWXAPI wxApi;

    // Handler
    private MessageHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The third argument turns off the SDK's signature check for this handle.
        this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

        this.handler = new MessageHandler(this);

        // If handleIntent throws, the stack trace is printed and no callback runs, so finish is
        // never called and the activity stays open.
        try {
            Intent intent = getIntent();
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one rather than the intent
        // the activity was first started with.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        // Only two request types are handled; any other type falls through to finish without
        // further work.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                handleLaunchFromWx();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                // The cast holds because requests of type COMMAND_SHOWMESSAGE_FROM_WX are
                // delivered as ShowMessageFromWX.Req.
                handleShowMessage((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }

        finish();
    }

    private void handleLaunchFromWx() {

    }

    private void handleShowMessage(ShowMessageFromWX.Req req) {
        WXMediaMessage wxMsg = req.message;
        // Requires the message's media object to be a WXAppExtendObject; any other media type
        // makes this cast throw ClassCastException.
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        StringBuffer msg = new StringBuffer();
        msg.append("description: ").append(wxMsg.description).append("\n");
        msg.append("extInfo: ").append(obj.extInfo).append("\n");
        msg.append("filePath: ").append(obj.filePath);

    }

    @Override
    public void onResp(BaseResp resp) {

        if (resp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT) {

        }

        // For share results only success and user cancel produce a toast; every other error code
        // is silent.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(this, "分享成功!", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this, "分享取消!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        // Each type check below is independent, but a response has a single type, so at most one
        // of these blocks runs; each cast relies on that type.
        if (resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
            StringBuffer msg = new StringBuffer();
            msg.append("openid=").append(subscribeMsgResp.openId).append("\n");
            msg.append("template_id=").append(subscribeMsgResp.templateID).append("\n");
            msg.append("scene=").append(subscribeMsgResp.scene).append("\n");
            msg.append("action=").append(subscribeMsgResp.action).append("\n");
            msg.append("reserved=").append(subscribeMsgResp.reserved);

            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }

        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            StringBuffer msg = new StringBuffer();
            msg.append("openid=").append(launchMiniProResp.openId).append("\n");
            msg.append("extMsg=").append(launchMiniProResp.extMsg).append("\n");
            msg.append("errStr=").append(launchMiniProResp.errStr);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }

        if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            WXOpenBusinessView.Resp businessViewResp = (WXOpenBusinessView.Resp) resp;
            StringBuffer msg = new StringBuffer();
            msg.append("openid=").append(businessViewResp.openId).append("\n");
            msg.append("extMsg=").append(businessViewResp.extMsg).append("\n");
            msg.append("errStr=").append(businessViewResp.errStr).append("\n");
            msg.append("businessType=").append(businessViewResp.businessType);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }

        if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW) {
            WXOpenBusinessWebview.Resp response = (WXOpenBusinessWebview.Resp) resp;
            StringBuffer msg = new StringBuffer();
            msg.append("businessType=").append(response.businessType).append("\n");
            msg.append("resultInfo=").append(response.resultInfo).append("\n");
            // Here the result code is taken from the response's errCode.
            msg.append("ret=").append(response.errCode);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
        // 用户取消或拒绝授权时没有code，不发登录请求
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The authorization code from WeChat becomes the wxcode of the login request, together
            // with the locally stored phone number.
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            String code = authResp.code;

            LoginReqModel loginReqModel = new LoginReqModel();
            loginReqModel.wxcode = code;
            loginReqModel.mobile = UserLocalData.getInstance().getPhoneNumber();
            ApiClient2 apiClient = new ApiClient2(this);
            // The request is asynchronous: the callback runs later, after finish has already been
            // called below.
            apiClient.wxLogin(loginReqModel, new ApiClient.ApiCallback() {
                @Override
                public void onResult(ResModel data) {
                    // A null result is treated as a failed request and only the generic retry
                    // toast is shown.
                    if (null != data) {
                        if (data.err == ResModel.ErrorCodeSuccess) {
                            // The cast relies on wxLogin returning a LoginResModel when err equals
                            // ErrorCodeSuccess.
                            LoginResModel loginResModel = (LoginResModel) data;
                            // need_bindtel is parsed as an integer, so a non-numeric value throws
                            // NumberFormatException; "1" opens BindPhoneActivity and any other
                            // number, such as "0", opens MainActivity.
                            if (Integer.valueOf(loginResModel.data.need_bindtel) == 1) {
                                // 跳转到绑定手机号码页面
                                Intent intent = new Intent(WXEntryActivity.this, BindPhoneActivity.class);
                                startActivity(intent);
                            } else {
                                // 跳转到主页面
                                Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            // On a server-side error the server's own message is shown to the
                            // user.
                            Toast.makeText(WXEntryActivity.this, data.msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(WXEntryActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // Runs for every response type, including authorization, whose login reply is still
        // pending at this point.
        finish();
    }

    /**
     * Static and holding only a weak reference, so messages still queued do not keep a finished
     * activity alive.
     */
    static private class MessageHandler extends Handler {
        private final WeakReference<WXEntryActivity> activityRef;

        public MessageHandler(WXEntryActivity activity) {
            activityRef = new WeakReference<WXEntryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // Only messages with what equal to 1 are parsed; all others are ignored.
            if (msg.what == 1) {
                Bundle bundle = msg.getData();

                try {
                    // The bundle must carry a JSON string under "result"; a missing field makes
                    // getString throw JSONException, which is caught and logged.
                    JSONObject jsonObject = new JSONObject(bundle.getString("result"));
                    String openid = jsonObject.getString("openid");
                    String accessToken = jsonObject.getString("access_token");
                    String refreshToken = jsonObject.getString("refresh_token");
                    String scope = jsonObject.getString("scope");

                } catch (JSONException e) {
                    Log.e(logTag, e.getMessage());

                }

            }
        }
    }

}
