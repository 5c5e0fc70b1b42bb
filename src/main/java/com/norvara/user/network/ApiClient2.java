/*
 * Maps each server call of the app to one request path and sends it through post, which adds a
 * signature over the request's fields and posts them as JSON. The callback is stored on the
 * inherited callback field before sending, which ties an instance to the request it last sent; the
 * callers shown build a new ApiClient2 for each call. Calls without input send a bare ReqModel, so
 * only its own fields go out and get signed. The several request overloads are told apart only by
 * their argument type.
 */
package com.norvara.user.network;

import android.content.Context;

import com.google.gson.Gson;
import com.norvara.user.model.request.AppointDetailReqModel;
import com.norvara.user.model.request.AppointReqModel;
import com.norvara.user.model.request.AppointSubmitReqModel;
import com.norvara.user.model.request.CancelAppointReqModel;
import com.norvara.user.model.request.EditInfoReqModel;
import com.norvara.user.model.request.H5PayReqModel;
import com.norvara.user.model.request.LoginReqModel;
import com.norvara.user.model.request.MedicalDetailReqModel;
import com.norvara.user.model.request.MsgReqModel;
import com.norvara.user.model.request.PageReqModel;
import com.norvara.user.model.request.RechargeReqModel;
import com.norvara.user.model.request.ReqModel;
import com.norvara.user.model.request.ShareReqModel;
import com.norvara.user.model.request.WithdrawalReqModel;

import java.util.Map;

/**
 * The app's server calls: each method posts its request to one path, and ApiClient's dispatch
 * parses the answer into the path's model and calls back.
 */
public class ApiClient2 extends ApiClient {

    public ApiClient2(Context context) {
        super(context);
    }

    // 参数签名后以JSON提交
    private void post(String path, ReqModel req, ApiCallback cb) {
        // Stored before sending, since the inherited answer handling reads this field.
        this.callback = cb;
        Map<String, String> m = buildParams(req);
        // The signature is taken over the map before sign itself is added, so it never covers its
        // own value.
        m.put("sign", sign(m));
        postJson(path, new Gson().toJson(m));
    }

    // 账号
    public void login(LoginReqModel req, ApiCallback cb) {
        // Login, register, code sending, password reset, phone binding and WeChat login all take a
        // LoginReqModel and differ only in path.
        post("/account_api/mobile_login", req, cb);
    }

    public void register(LoginReqModel req, ApiCallback cb) {
        post("/account_api/mobile_register", req, cb);
    }

    public void sendVerifyCode(LoginReqModel req, ApiCallback cb) {
        post("/account_api/send_smscode", req, cb);
    }

    public void resetPassword(LoginReqModel req, ApiCallback cb) {
        post("/account_api/reset_password", req, cb);
    }

    public void bindPhone(LoginReqModel req, ApiCallback cb) {
        post("/account_api/mobile_bind", req, cb);
    }

    public void wxLogin(LoginReqModel req, ApiCallback cb) {
        post("/account_api/weixin_login", req, cb);
    }

    public void getClientConfig(ApiCallback cb) {
        post("/app_cfg_api/index", new ReqModel(), cb);
    }

    public void getUserInfo(ApiCallback cb) {
        post("/account_api/get_user_info", new ReqModel(), cb);
    }

    public void editUserInfo(EditInfoReqModel req, ApiCallback cb) {
        post("/account_api/edit_user_info", req, cb);
    }

    public void requestLogout(ApiCallback cb) {
        post("/account_api/exit_login", new ReqModel(), cb);
    }

    // 首页与在线医生
    public void getHomeData(ApiCallback cb) {
        post("/index_api/index", new ReqModel(), cb);
    }

    public void getOnlineDoctor(ApiCallback cb) {
        post("/im_api/index", new ReqModel(), cb);
    }

    // 关于我们
    public void request(ApiCallback cb) {
        // This request overload is picked by having no argument besides the callback; the other
        // request overloads differ by their model type.
        post("/public_api/about_us", new ReqModel(), cb);
    }

    public void getMenu(ApiCallback cb) {
        post("/public_api/ucenter_extend_menu", new ReqModel(), cb);
    }

    public void getVipList(ApiCallback cb) {
        post("/user_api/card_list", new ReqModel(), cb);
    }

    // 每日签到
    public void sign(ApiCallback cb) {
        // Takes only a callback, so the call with a Map in post resolves to the inherited sign
        // helper, not to this one.
        post("/user_api/today_sign", new ReqModel(), cb);
    }

    public void getPaymentCode(ApiCallback cb) {
        post("/user_api/account_qrcode", new ReqModel(), cb);
    }

    // 消息
    public void getMessageList(PageReqModel req, ApiCallback cb) {
        // Takes a PageReqModel, whose page and limit fields carry the paging, as the search call's
        // use of it shows.
        post("/notice_api/index", req, cb);
    }

    public void setMessageRead(MsgReqModel req, ApiCallback cb) {
        // MessageAdapter sends the message id here when an unread row is tapped.
        post("/notice_api/set_status", req, cb);
    }

    public void getMessageTop(ApiCallback cb) {
        post("/notice_api/notice_top_cfg", new ReqModel(), cb);
    }

    public void getMsgCount(ApiCallback cb) {
        post("/notice_api/get_noread_total", new ReqModel(), cb);
    }

    // 钱包
    public void getCouponList(PageReqModel req, ApiCallback cb) {
        // Wallet lists such as coupons, spending and recharge history are paged the same way
        // through PageReqModel.
        post("/coupon_api/index", req, cb);
    }

    public void getConsumptionList(PageReqModel req, ApiCallback cb) {
        post("/user_api/xiaofei_log", req, cb);
    }

    public void getWithdrawalInfo(ApiCallback cb) {
        post("/user_api/tixian", new ReqModel(), cb);
    }

    public void submitWithdrawal(WithdrawalReqModel req, ApiCallback cb) {
        post("/user_api/tixian_submit", req, cb);
    }

    public void getRechargeOptions(ApiCallback cb) {
        post("/user_api/account_pay_init", new ReqModel(), cb);
    }

    public void submitRecharge(RechargeReqModel req, ApiCallback cb) {
        post("/user_api/account_pay", req, cb);
    }

    public void getRecharges(PageReqModel req, ApiCallback cb) {
        post("/user_api/account_pay_log", req, cb);
    }

    // 就诊记录
    public void requestPage(PageReqModel req, ApiCallback cb) {
        // Visit list, paged; request with a MedicalDetailReqModel fetches one visit's detail.
        post("/visit_api/index", req, cb);
    }

    public void request(MedicalDetailReqModel req, ApiCallback cb) {
        post("/visit_api/visit_detail", req, cb);
    }

    // 预约
    public void request(AppointReqModel req, ApiCallback cb) {
        // The three appointment request overloads are chosen by the model passed in:
        // AppointReqModel, AppointDetailReqModel and AppointSubmitReqModel each go to their own
        // yuyue_api path.
        post("/yuyue_api/index", req, cb);
    }

    public void request(AppointDetailReqModel req, ApiCallback cb) {
        post("/yuyue_api/yuyue_secend", req, cb);
    }

    public void request(AppointSubmitReqModel req, ApiCallback cb) {
        post("/yuyue_api/yuyue_submit", req, cb);
    }

    public void fetchAppointRecords(PageReqModel req, ApiCallback cb) {
        post("/yuyue_api/yuyue_history", req, cb);
    }

    public void cancelAppoint(CancelAppointReqModel req, ApiCallback cb) {
        post("/yuyue_api/yuyue_cancel", req, cb);
    }

    // 育儿文章
    public void getArticleCategories(ApiCallback cb) {
        post("/article_api/get_cate_list", new ReqModel(), cb);
    }

    public void getArticleList(PageReqModel req, ApiCallback cb) {
        post("/article_api/index", req, cb);
    }

    // 搜索
    public void requestSearchHots(ApiCallback cb) {
        post("/search_api/search_init", new ReqModel(), cb);
    }

    public void getSearchResult(PageReqModel req, ApiCallback cb) {
        // SearchGoodsFragment, and so SearchNewsFragment, load their pages here with keyword,
        // tab_id, page and limit set.
        post("/search_api/search_result", req, cb);
    }

    // 商城
    public void getShopHome(ApiCallback cb) {
        post("/shop_api/index", new ReqModel(), cb);
    }

    public void getShopTabs(ApiCallback cb) {
        post("/shop_api/index_goodstag_list", new ReqModel(), cb);
    }

    public void getShopGoods(PageReqModel req, ApiCallback cb) {
        post("/shop_api/goods_list", req, cb);
    }

    // H5页面的分享与支付
    public void getShareInfo(ShareReqModel req, ApiCallback cb) {
        post("/share_api/index", req, cb);
    }

    public void h5Pay(H5PayReqModel req, ApiCallback cb) {
        // Only the path separates this from getShareInfo; each takes its own request model for
        // calls made from H5 pages.
        post("/public_api/h5_pay", req, cb);
    }

}
