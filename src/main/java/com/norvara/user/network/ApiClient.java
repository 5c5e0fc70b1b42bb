/*
 * Sends API requests over OkHttp and turns the JSON replies into response models, which it hands
 * to one ApiCallback on the main thread. postJson builds the URL from baseUrl, the endpoint path
 * and urlSuffix, and sends the JSON body, or a GET when the body is empty. On reply it parses a
 * ResModel envelope into the shared response field, then picks by exact path string which model
 * class to parse the body into. A token-invalid error code clears local user data and opens
 * LoginActivity instead of calling back. buildParams, md5 and sign turn a ReqModel into a field
 * map and compute an uppercase MD5 signature over its sorted entries.
 */
package com.norvara.user.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norvara.user.login.LoginActivity;
import com.norvara.user.model.UserGlobalData;
import com.norvara.user.model.UserLocalData;
import com.norvara.user.model.request.AppointDetailResModel;
import com.norvara.user.model.request.ReqModel;
import com.norvara.user.model.response.AboutResModel;
import com.norvara.user.model.response.AppointListResModel;
import com.norvara.user.model.response.AppointRecordsResModel;
import com.norvara.user.model.response.AppointSubmitResModel;
import com.norvara.user.model.response.ArticleCategoryResModel;
import com.norvara.user.model.response.ArticleResModel;
import com.norvara.user.model.response.ClientResModel;
import com.norvara.user.model.response.ConsumpResModel;
import com.norvara.user.model.response.CouponResModel;
import com.norvara.user.model.response.HomeResModel;
import com.norvara.user.model.response.LoginResModel;
import com.norvara.user.model.response.MedicalDetailResModel;
import com.norvara.user.model.response.MedicalPageResModel;
import com.norvara.user.model.response.MenuResModel;
import com.norvara.user.model.response.MsgCountResModel;
import com.norvara.user.model.response.MsgResModel;
import com.norvara.user.model.response.MsgTopResModel;
import com.norvara.user.model.response.OnlineDoctorResModel;
import com.norvara.user.model.response.PaymentCodeResModel;
import com.norvara.user.model.response.RechargePageResModel;
import com.norvara.user.model.response.RechargeResModel;
import com.norvara.user.model.response.RechargeSubmitResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.model.response.SearchHotsResModel;
import com.norvara.user.model.response.SearchResModel;
import com.norvara.user.model.response.ShareResModel;
import com.norvara.user.model.response.ShopGoodsResModel;
import com.norvara.user.model.response.ShopHomeResModel;
import com.norvara.user.model.response.ShopTabResModel;
import com.norvara.user.model.response.SignResModel;
import com.norvara.user.model.response.UserInfoResModel;
import com.norvara.user.model.response.VipResModel;
import com.norvara.user.model.response.WithdrawalResModel;
import com.norvara.user.model.response.WithdrawalSubmitResModel;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds the URL parts, the context and one callback slot. The callback field is read when each
 * reply is dispatched, not when the request is sent, so setting a different callback between
 * postJson and the reply sends that reply to the new receiver.
 */
public class ApiClient {

    /**
     * Sets the default base URL, lets the system property api.base.url replace it, and fixes the
     * query suffix added after every path.
     */
    public ApiClient(Context context){
        this.context = context;
        baseUrl = "https://api.clinic.example/api";
        String baseUrlSetting = System.getProperty("api.base.url");
        // The override applies only when the property is present and non-empty, so an empty string
        // keeps the default base.
        if (baseUrlSetting != null && baseUrlSetting.length() > 0) baseUrl = baseUrlSetting;
        // Appended right after the path, so /index_api/index becomes the base, then
        // /index_api/index, then .html followed by this query string; a path carrying its own
        // query part would end up in front of .html.
        urlSuffix = ".html?appkey=YOUR_APP_KEY&soureapp=android&appver=1.0";
    }

    /**
     * Joined directly with the path, with no separator added; every path in this class starts with
     * a slash, so a trailing slash here would double it.
     */
    protected String baseUrl;
    protected String urlSuffix;
    /**
     * Single receiver for every reply from this instance. When it is null, replies are still read,
     * the empty-body toast and token-invalid handling still run, and no model is delivered.
     */
    protected ApiCallback callback;
    /**
     * Used for the empty-body toast and to start LoginActivity when the token is rejected, so it
     * has to stay usable until pending replies arrive.
     */
    public Context context;

    /**
     * Envelope parsed from the latest reply. It is written on the OkHttp worker thread and read
     * inside the runnable posted to the main thread, where null means the body was not valid JSON
     * for ResModel.
     */
    private ResModel response;

    /**
     * Content type for request bodies. A body is built with it even for GET requests, where it is
     * simply not attached.
     */
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Sends one request asynchronously and returns at once. The caller gets null on the main
     * thread for transport errors, empty bodies, unparseable envelopes or non-2xx status.
     * Otherwise it gets the envelope or a path-specific model. jsonStr must not be null because
     * its length picks the method.
     */
    protected void postJson(final String path, String jsonStr)
    {
        // 三项超时均为10秒
        OkHttpClient client  = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        // The same path string is captured by the reply handlers, which use it to choose the model
        // class, so the path passed here must match one of their literals exactly.
        final String fullUrl = String.format(baseUrl + path + urlSuffix);
        // The full URL is logged at error level, including the query parameters from urlSuffix;
        // the reply handler logs the same URL again on arrival.
        Log.e("param  ",fullUrl);
        RequestBody body = RequestBody.create(jsonMediaType, jsonStr);
        // A non-empty jsonStr sends a POST with the JSON body. An empty string sends a plain GET
        // to the same URL, for example "" for a fetch that needs no parameters.
        Request request = jsonStr.length() > 0? new Request.Builder().url(fullUrl).post(body).build() : new Request.Builder().url(fullUrl).build();

        // enqueue runs these callbacks on an OkHttp worker thread, which is why every delivery to
        // callback below is posted to the main looper.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
               // Timeouts, unreachable hosts and other transport errors land here after the
               // 10-second limits and any retry. The caller then receives null.
               Log.e("error   ",fullUrl + " ====== " + e.getMessage());
                // Posting to the main looper keeps the caller's handler on the UI thread, the same
                // as in the reply path.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null) {
                            // An exception thrown by the caller's handler is caught and printed
                            // here instead of escaping on the main thread.
                            try {
                                callback.onResult(null);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can be read only once, so its text is kept in result and parsed again
                // from that string for each model class below. This read happens whatever the HTTP
                // status is.
                final String result = response.body().string();
                Log.e("result   " , fullUrl);

                // An empty body skips parsing. A short toast is shown and the caller receives
                // null, and the return also skips the token check.
                if(result == null || result.length() == 0){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Toast has to run on a looper thread, so it is shown inside the
                            // posted runnable, just before null is delivered.
                            Toast.makeText(context, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                            if(callback!=null)
                                callback.onResult(null);
                        }
                    });
                    return;
                }
                // One Gson instance serves both the envelope parse here and the typed parses
                // inside the posted runnable.
                final Gson gson = new Gson();
                try{
                    // Only the common envelope fields are read at this point. That is enough for
                    // the token check and the later success test, before the concrete model class
                    // is chosen.
                    ApiClient.this.response = gson.fromJson(result, ResModel.class);
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                    // Malformed JSON leaves the field null, and the main-thread branch turns that
                    // into a null result.
                    ApiClient.this.response = null;
                }

                // err为6666时清除本地数据并返回登录页
                if(ApiClient.this.response != null && ApiClient.this.response.err == ResModel.ErrorCodeTokenInvalid){
                    // This check comes before the HTTP status test, so a non-2xx reply carrying
                    // that code also clears the data. The clear and the activity start run on the
                    // worker thread, and no callback is made for this request.
                    UserLocalData.getInstance().clear();
                    Intent intent = new Intent(context, LoginActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP means that if a LoginActivity is already in the
                    // task, the activities above it are finished and it comes to the top, rather
                    // than a second copy being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // HTTP status is tested only here, after the envelope was parsed. Any
                            // non-2xx status goes to the else branch and gives a null result, even
                            // if the body held a readable envelope.
                            if (response.isSuccessful()) {
                                // With no callback set, nothing further is parsed. Inside, the
                                // branches compare the path with exact string equality, in order.
                                // A path that matches none of them produces no callback, so a new
                                // endpoint needs its own branch here.
                                if (callback != null) {
                                    // A body that failed to parse as ResModel gives the caller
                                    // null at this point.
                                    if(ApiClient.this.response == null) {
                                        if(callback!=null)
                                            callback.onResult(null);
                                        // Returning ends the runnable, so no path branch runs on a
                                        // null envelope.
                                        return;
                                    }
                                    //登录手机
                                    if(path.equals("/account_api/mobile_login")){
                                        try{
                                            ResModel r = gson.fromJson(result, ResModel.class);
                                            // The envelope is parsed again from result. Only the
                                            // success code goes on to the full login model; any
                                            // other code hands the caller the bare envelope so it
                                            // can read err.
                                            if(r.err == ResModel.ErrorCodeSuccess) {
                                                LoginResModel model = gson.fromJson(result, LoginResModel.class);
                                                // The token, user id and signature are stored before
                                                // need_bindwx is read. bindPhone is set without a
                                                // condition because this login used a phone number.
                                                UserLocalData.getInstance().setAppToken(model.data.apptoken);
                                                UserLocalData.getInstance().setTencentUserId(model.data.userID);
                                                UserLocalData.getInstance().setTencentSecret(model.data.userSig);
                                                UserLocalData.getInstance().setBindPhone(true);
                                                // need_bindwx is read as an integer. "0" sets the wx
                                                // binding flag, any other number leaves the stored
                                                // flag as it was, and a non-numeric or missing value
                                                // throws into the catch, which reports null after
                                                // the fields above were already saved.
                                                if(Integer.valueOf(model.data.need_bindwx) == 0){
                                                    UserLocalData.getInstance().setBindwx(true);
                                                }
                                                // The caller receives the LoginResModel itself, so
                                                // it can downcast once err shows success.
                                                callback.onResult(model);
                                            }else{
                                                callback.onResult(r);
                                            }
                                        }catch(Exception e){
                                            e.printStackTrace();
                                            // Any parse or field failure, including a missing data
                                            // object, reports null to the caller.
                                            callback.onResult(null);
                                        }
                                        //发送短信验证码
                                    }else if(path.equals("/account_api/send_smscode")){
                                        try{
                                            // The SMS-code reply is passed on as the plain
                                            // envelope. An exception in this branch is only
                                            // printed, and the caller gets no callback.
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            callback.onResult(model);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //手机号注册接口
                                    }else if(path.equals("/account_api/mobile_register")){
                                        try{
                                            // Registration returns only the envelope, so the
                                            // caller judges success from err alone. An exception
                                            // here is printed without a callback.
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            callback.onResult(model);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //微信登录
                                    }else if(path.equals("/account_api/weixin_login")){
                                        try{
                                            ResModel r = gson.fromJson(result, ResModel.class);
                                            if(r.err == ResModel.ErrorCodeSuccess) {
                                                // Mirrors the phone-login branch with the roles
                                                // swapped: the wx binding flag is set without a
                                                // condition, and bindPhone is set only when
                                                // need_bindtel parses to 0.
                                                LoginResModel model = gson.fromJson(result, LoginResModel.class);
                                                UserLocalData.getInstance().setAppToken(model.data.apptoken);
                                                UserLocalData.getInstance().setTencentUserId(model.data.userID);
                                                UserLocalData.getInstance().setTencentSecret(model.data.userSig);
                                                UserLocalData.getInstance().setBindwx(true);
                                                if(Integer.valueOf(model.data.need_bindtel) == 0){
                                                    UserLocalData.getInstance().setBindPhone(true);
                                                }
                                                callback.onResult(model);
                                            }else{
                                                callback.onResult(r);
                                            }
                                        }catch(Exception e){
                                            // As with phone login, a failure after the token
                                            // fields are stored reports null and leaves those
                                            // stored values in place.
                                            e.printStackTrace();
                                            callback.onResult(null);
                                        }
                                        //找回密码接口
                                    }else if(path.equals("/account_api/reset_password")){
                                        try{
                                            // Password reset passes the bare envelope on
                                            // unchanged; the caller reads err to learn the
                                            // outcome.
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            callback.onResult(model);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //微信手机绑定
                                    }else if(path.equals("/account_api/mobile_bind")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            callback.onResult(model);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //退出登录
                                    }else if(path.equals("/account_api/exit_login")){
                                        try{
                                            // The logout reply is passed on as the envelope. This
                                            // branch does not touch UserLocalData, so stored
                                            // tokens stay as they were.
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            callback.onResult(model);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //首页
                                    }else if(path.equals("/index_api/index")){
                                        // Typical typed branch: a success code parses result again
                                        // into the endpoint's own model and hands it over, while
                                        // any other code hands over the envelope. Callers should
                                        // therefore test err before downcasting. Exceptions are
                                        // printed and give no callback.
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                HomeResModel m = gson.fromJson(result, HomeResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //客服列表
                                    }else if(path.equals("/im_api/index")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // Same two-step parse as the home branch, with
                                                // OnlineDoctorResModel as the success type.
                                                OnlineDoctorResModel m = gson.fromJson(result, OnlineDoctorResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //基本配置接口
                                    }else if(path.equals("/app_cfg_api/index")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // A success reply gives the caller ClientResModel;
                                                // an error code gives it the envelope. Nothing is
                                                // stored here.
                                                ClientResModel m = gson.fromJson(result, ClientResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //关于我们
                                    }else if(path.equals("/public_api/about_us")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // On success the caller receives AboutResModel;
                                                // other codes pass the envelope through.
                                                AboutResModel m = gson.fromJson(result, AboutResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //用户信息
                                    }else if(path.equals("/account_api/get_user_info")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // On success the parsed model is also cached below,
                                                // while an error code leaves any earlier cached
                                                // value unchanged.
                                                UserInfoResModel m = gson.fromJson(result, UserInfoResModel.class);
                                                // The user data is stored in UserGlobalData before
                                                // the callback runs, replacing the previous value,
                                                // so the caller already sees the fresh cache.
                                                UserGlobalData.getInstance().userInfo = m.data;
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //编辑用户信息
                                    }else if(path.equals("/account_api/edit_user_info")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            // Editing returns only the envelope, and
                                            // UserGlobalData is not refreshed here, so the cached
                                            // user info stays as last fetched.
                                            callback.onResult(model);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //会员卡
                                    }else if(path.equals("/user_api/card_list")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // VipResModel is built only for the success code;
                                                // the caller reads err first.
                                                VipResModel m = gson.fromJson(result, VipResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //签到
                                    }else if(path.equals("/user_api/today_sign")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // SignResModel is returned only on success; any
                                                // other code comes back as the envelope.
                                                SignResModel m = gson.fromJson(result, SignResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //支付码
                                    }else if(path.equals("/user_api/account_qrcode")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // A successful reply gives PaymentCodeResModel to
                                                // the caller, and nothing from it is stored in this
                                                // class.
                                                PaymentCodeResModel m = gson.fromJson(result, PaymentCodeResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //用户扩展菜单列表
                                    }else if(path.equals("/public_api/ucenter_extend_menu")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                MenuResModel m = gson.fromJson(result, MenuResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //消息列表
                                    }else if(path.equals("/notice_api/index")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // Success gives MsgResModel; other codes give the
                                                // envelope.
                                                MsgResModel m = gson.fromJson(result, MsgResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //设置消息为已读
                                    }else if(path.equals("/notice_api/set_status")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            // Marking messages as read returns just the envelope.
                                            // The unread total from get_noread_total is not
                                            // updated by this branch.
                                            callback.onResult(model);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //通告栏数量
                                    }else if(path.equals("/notice_api/get_noread_total")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // The unread total is handed to the caller only;
                                                // nothing is cached.
                                                MsgCountResModel m = gson.fromJson(result, MsgCountResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //首页置顶
                                    }else if(path.equals("/notice_api/notice_top_cfg")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // The top-notice reply follows the same two-step
                                                // parse, with MsgTopResModel as the success type.
                                                MsgTopResModel m = gson.fromJson(result, MsgTopResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //优惠券
                                    }else if(path.equals("/coupon_api/index")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // CouponResModel is produced only on success.
                                                CouponResModel m = gson.fromJson(result, CouponResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //消费记录
                                    }else if(path.equals("/user_api/xiaofei_log")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // Consumption records come back as ConsumpResModel
                                                // on success.
                                                ConsumpResModel m = gson.fromJson(result, ConsumpResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //提现
                                    }else if(path.equals("/user_api/tixian")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // The tixian path uses WithdrawalResModel, and
                                                // tixian_submit below uses the separate
                                                // WithdrawalSubmitResModel.
                                                WithdrawalResModel m = gson.fromJson(result, WithdrawalResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //提现保存
                                    }else if(path.equals("/user_api/tixian_submit")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // The submit reply has its own class, so changing
                                                // WithdrawalResModel does not affect this branch.
                                                WithdrawalSubmitResModel m = gson.fromJson(result, WithdrawalSubmitResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //会员充值-会员充值
                                    }else if(path.equals("/user_api/account_pay_init")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // account_pay_init uses RechargeResModel, which
                                                // differs from the class used by account_pay.
                                                RechargeResModel m = gson.fromJson(result, RechargeResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //会员充值-充值保存
                                    }else if(path.equals("/user_api/account_pay")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // RechargeSubmitResModel is also used by
                                                // /public_api/h5_pay below, so a change to this
                                                // class affects both replies.
                                                RechargeSubmitResModel m = gson.fromJson(result, RechargeSubmitResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //会员充值-充值记录
                                    }else if(path.equals("/user_api/account_pay_log")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // The recharge log is parsed into
                                                // RechargePageResModel on success.
                                                RechargePageResModel m = gson.fromJson(result, RechargePageResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //我的就诊列表
                                    }else if(path.equals("/visit_api/index")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // The visit list becomes MedicalPageResModel on
                                                // success.
                                                MedicalPageResModel m = gson.fromJson(result, MedicalPageResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //就诊详情
                                    }else if(path.equals("/visit_api/visit_detail")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // Visit detail becomes MedicalDetailResModel on
                                                // success.
                                                MedicalDetailResModel m = gson.fromJson(result, MedicalDetailResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //预约列表
                                    }else if(path.equals("/yuyue_api/index")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // The appointment list becomes AppointListResModel
                                                // on success.
                                                AppointListResModel m = gson.fromJson(result, AppointListResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //获取医生预约信息
                                    }else if(path.equals("/yuyue_api/yuyue_secend")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // This reply's model class comes from the request
                                                // model package, while every other reply here uses a
                                                // class from the response package.
                                                AppointDetailResModel m = gson.fromJson(result, AppointDetailResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //预约提交
                                    }else if(path.equals("/yuyue_api/yuyue_submit")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // The submit reply becomes AppointSubmitResModel
                                                // only for the success code.
                                                AppointSubmitResModel m = gson.fromJson(result, AppointSubmitResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //预约记录
                                    }else if(path.equals("/yuyue_api/yuyue_history")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // Appointment history becomes AppointRecordsResModel
                                                // on success.
                                                AppointRecordsResModel m = gson.fromJson(result, AppointRecordsResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //取消预约
                                    }else if(path.equals("/yuyue_api/yuyue_cancel")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            // Cancelling returns only the envelope, so the caller
                                            // tells success from err.
                                            callback.onResult(model);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //文章分类
                                    }else if(path.equals("/article_api/get_cate_list")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // Category list becomes ArticleCategoryResModel on
                                                // success.
                                                ArticleCategoryResModel m = gson.fromJson(result, ArticleCategoryResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //文章显示
                                    }else if(path.equals("/article_api/index")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // The article reply becomes ArticleResModel on
                                                // success.
                                                ArticleResModel m = gson.fromJson(result, ArticleResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //搜索热词
                                    }else if(path.equals("/search_api/search_init")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // Hot search terms become SearchHotsResModel on
                                                // success.
                                                SearchHotsResModel m = gson.fromJson(result, SearchHotsResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //搜索结果
                                    }else if(path.equals("/search_api/search_result")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // Search results become SearchResModel on success.
                                                SearchResModel m = gson.fromJson(result, SearchResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //首页商品
                                    }else if(path.equals("/shop_api/index")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // The shop home reply becomes ShopHomeResModel on
                                                // success.
                                                ShopHomeResModel m = gson.fromJson(result, ShopHomeResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //标签分类
                                    }else if(path.equals("/shop_api/index_goodstag_list")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // The tag list becomes ShopTabResModel on success.
                                                ShopTabResModel m = gson.fromJson(result, ShopTabResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //商品列表
                                    }else if(path.equals("/shop_api/goods_list")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // The goods list becomes ShopGoodsResModel on
                                                // success.
                                                ShopGoodsResModel m = gson.fromJson(result, ShopGoodsResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //推广
                                    }else if(path.equals("/share_api/index")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // The share reply becomes ShareResModel on success.
                                                ShareResModel m = gson.fromJson(result, ShareResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        //支付
                                    }else if(path.equals("/public_api/h5_pay")){
                                        try{
                                            ResModel model = gson.fromJson(result, ResModel.class);
                                            if(model.err == ResModel.ErrorCodeSuccess){
                                                // The payment reply reuses RechargeSubmitResModel,
                                                // the same class as the account_pay branch.
                                                RechargeSubmitResModel m = gson.fromJson(result, RechargeSubmitResModel.class);
                                                callback.onResult(m);
                                            }else{
                                                callback.onResult(model);
                                            }

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                // For a non-2xx status the caller gets null, and the parsed
                                // envelope is dropped.
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Single-method receiver for results. The argument is null for any failure before dispatch;
     * otherwise it is a ResModel or the subclass chosen by path. Implementations should check for
     * null, then err, and only then cast.
     */
    public interface ApiCallback {
        /**
         * Called on the main thread for every path in postJson that delivers a result.
         */
        void onResult(ResModel model);
    }

    /**
     * Turns a request model into a map from field name to string through reflection. Any
     * exception, including the NullPointerException from a null req, is printed and null is
     * returned, so callers must handle a null map.
     */
    protected Map<String, String> buildParams(ReqModel req) {
        try {
            return reflectFields(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects every field declared on the object's class and on each superclass up to Object,
     * including private and static ones. Each is stored as its name and the result of toString();
     * null values are left out.
     */
    protected HashMap<String, String> reflectFields(ReqModel obj) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        // The walk starts at the runtime class, so fields of a subclass passed as ReqModel are
        // included.
        Class superCls = obj.getClass();
        while (superCls != null && superCls != Object.class) {
            // getDeclaredFields sees only fields declared on this exact class, which is why the
            // loop climbs through the superclasses.
            Field[] field = superCls.getDeclaredFields();
            for (Field f : field) {
                String name = f.getName();
                boolean access = f.isAccessible();
                f.setAccessible(true);
                Object value = f.get(obj);
                // A superclass field with the same name as a subclass field is visited later and
                // overwrites the entry. For example, if both declare page with values 2 and 1, the
                // map ends with page=1. A null superclass value leaves the subclass entry in
                // place.
                if (value != null)
                    map.put(name, value.toString());
                // The field's original accessibility flag is restored once its value has been
                // read.
                f.setAccessible(access);
            }
            superCls = superCls.getSuperclass();
        }
        return map;
    }

    /**
     * Returns the MD5 digest of str as 32 lowercase hex characters. It returns "" for null or
     * empty input, or when MD5 is not available.
     */
    protected static String md5(String str) {

        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that charset.
            byte[] bt = md5.digest(str.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bt) {
                // Masking with 0xff turns the signed byte into 0..255 before hex conversion. Byte
                // -1 becomes 255 and gives "ff"; byte 10 gives "a", which is padded to "0a" below,
                // so every byte adds exactly two characters.
                int i = b & 0xff;
                String digit = Integer.toHexString(i);
                if (digit.length() == 1) {
                    digit = "0" + digit;
                }
                result.append(digit);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the request signature. Entries are sorted by key, pairs with an empty key or value
     * are skipped, and each kept pair is written as key=value&. The fixed signing key is appended
     * as the last pair, and the result is MD5-hashed and uppercased. Any exception, such as a null
     * key during sorting, returns null.
     */
    protected String sign(Map<String, String> map) {
        try {
            //将Map.Entry<String,String>集合转换为List集合
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(map.entrySet());
            //对list进行排序
            Collections.sort(list, new Comparator<Map.Entry<String, String>>() {

                public int compare(Map.Entry<String, String> o1,
                                   Map.Entry<String, String> o2) {
                    return compareEntries(o1, o2);
                }

                public int compareEntries(Map.Entry<String, String> arg0,
                                          Map.Entry<String, String> arg1) {
                    // String.compareTo orders keys by UTF-16 code units, so uppercase letters sort
                    // before lowercase ones. For example, appKey comes before appid because K is
                    // lower than i. A null key on either side throws here.
                    return arg0.getKey().toString().compareTo(arg1.getKey());
                }

            });
            //进行判断拼接
            StringBuilder b = new StringBuilder();
            // Example: {b=2, a=1, c=""} sorts to a, b, c. c is dropped because its value is empty,
            // which leaves a=1&b=2& before the key pair is appended.
            for (Map.Entry<String, String> t : list) {

                // Null and empty keys are both skipped by TextUtils.isEmpty, and so are null and
                // empty values on the next check.
                if (!TextUtils.isEmpty(t.getKey())) {
                    String key = t.getKey();
                    String val = t.getValue();
                    if (!TextUtils.isEmpty(val)) {
                        b.append(key + "=" + val + "&");
                    }
                }
            }
            // The signing key is appended after the sorted pairs instead of being sorted with
            // them, so it always comes last. The input to md5 is therefore never empty.
            b.append("key=" + "YOUR_SIGN_KEY");
            String sign = md5(b.toString());
            // md5 returns lowercase hex, so the signature is uppercased here. If md5 returned ""
            // because MD5 was unavailable, the result stays "".
            sign = sign.toUpperCase();
            return sign;
        } catch (Exception e) {
            return null;
        }
    }

}
