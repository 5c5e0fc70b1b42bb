/*
 * Hosts a web page given by the url extra and lets that page's script call back into the app.
 * Before the page loads, the app token and a platform marker are written as cookies for that url.
 * Through the bridge object the page can read the token, close the screen, return to the main
 * screen, set up a share button, or start a payment. Payments and shares first fetch data from the
 * server, then hand off to WeChat. A local broadcast can later point the web view at a new url,
 * and links to a different host leave the app.
 */
package com.norvara.user.common;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.main.MainActivity;
import com.norvara.user.model.ShareModel;
import com.norvara.user.model.UserLocalData;
import com.norvara.user.model.request.H5PayReqModel;
import com.norvara.user.model.request.ShareReqModel;
import com.norvara.user.model.response.RechargeSubmitResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.model.response.ShareResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class CommonH5Activity extends BaseActivity {

    private WebView webView;
    /**
     * Created in onCreate and used only for payments; sharing builds its own instance.
     */
    private IWXAPI wxApi;
    /**
     * Ring shown while a page loads; it is found in initWebView and updated by
     * ProgressChromeClient.
     */
    CircleProgressView progressBar;
    /**
     * Kept so onDestroy can unregister the same instance that registerPayReceiver registered.
     */
    private BroadcastReceiver payResultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_h5);
        webView = (WebView) findViewById(R.id.webview);

        // The nav bar's left area steps back through web history before closing, while the left
        // label set up below closes the screen at once.
        getNavLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Widens the label to 44 dp converted to pixels by changing its layout params in place,
        // before the first layout pass.
        getLeftText().getLayoutParams().width = DensityUtils.dpToPx(this, 44f);
        getLeftText().setText("关闭");
        getLeftText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Registered in onCreate and unregistered in onDestroy, so a broadcast can redirect the
        // page for the whole life of the screen.
        registerPayReceiver();

        // 微信api初始化
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        // The same extra is read again in shouldOverrideUrlLoading to get the starting host, so it
        // decides which host stays inside the web view.
        String url = getIntent().getStringExtra("url");
        // Cookies are set before initWebView calls loadUrl so that the first request for the page
        // can carry them.
        syncCookies(url);
        initWebView(url);
    }

    /**
     * Clears session cookies, then stores two cookies against the given url: the token from local
     * user data and a platform marker, both with the same Domain attribute. A null token is
     * concatenated as the text null.
     */
    void syncCookies(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookies(null);// 移除旧的[可以省略]
        cookieManager.setAcceptCookie(true);// 接受Cookies

        String appToken = "apptoken=" + UserLocalData.getInstance().getAppToken() + "; Domain=app.example";
        String sourceApp = "soureapp=android; Domain=" + "app.example";

        cookieManager.setCookie(url, appToken);//指定要修改的cookies
        cookieManager.setCookie(url, sourceApp);
    }


    private void initWebView(String url) {
        // The ring style is set before any load progress arrives.
        progressBar = (CircleProgressView) findViewById(R.id.circleprogress);
        progressBar.setCircleRingStyle(true);

        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);// 设置WebView属性，能够执行Javascript脚本
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不适用缓存
        webView.getSettings().setDomStorageEnabled(true);

        // Page script reaches JsBridge's annotated methods through the global name hlxsapp.
        webView.addJavascriptInterface(new JsBridge(), "hlxsapp");
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The nav title follows the document title of each finished page.
                getNavTitle().setText(view.getTitle());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation hides the share button, so a page that wants it must call
                // setShareMsg again.
                getNavRight().setVisibility(View.GONE);
                // 只在打开的页面所属域名内跳转；其他域名的页面交给系统浏览器，不能调用hlxsapp
                String host = Uri.parse(getIntent().getStringExtra("url")).getHost();
                // Example: the screen started on host A and the link targets host B, so the link
                // opens with ACTION_VIEW and returning true keeps the web view where it is; a link
                // on host A returns false and loads inside. If the starting url has no host, every
                // link loads inside.
                if (host != null && !host.equals(Uri.parse(url).getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first and hides the share button, since it belonged to the
        // page being left; the screen closes only when no history remains.
        if (webView.canGoBack()) {
            webView.goBack();
            getNavRight().setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in registerPayReceiver.
        if (payResultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
        }
        if (webView != null) {
            // The view is blanked and its history cleared, then removed from its parent before
            // destroy, because a WebView should be detached from the view tree before it is
            // destroyed; the field is then nulled.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Maps page load progress, 0 to 100, onto the ring. At 100 the ring turns fully transparent
     * rather than gone, so the layout does not shift.
     */
    final class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setValue(newProgress);

            if (newProgress == 100) {
                progressBar.setAlpha(0f);
            } else {
                progressBar.setAlpha(1.0f);
            }
        }
    }

    /**
     * Page script calls these methods on a thread other than the main one, so the methods that
     * touch views or show dialogs post their work to runOnUiThread first.
     */
    public class JsBridge {

        @JavascriptInterface
        public String getApptoken() {
            // Returns the same token that syncCookies placed in the cookie.
            return UserLocalData.getInstance().getAppToken();
        }

        @JavascriptInterface
        public void exitWebView() {
            finish();
        }

        @JavascriptInterface
        public void goAppIndex() {
            // Brings back an existing main screen and finishes the activities above it, then
            // closes this one.
            Intent intent = new Intent(CommonH5Activity.this, MainActivity.class);
            // 如果任务栈中存在该intent需要激活的activity，则该activity不会启动多次，而是把在它之上的activity全结束掉
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // 如果任务栈中存在该intent需要激活的activity，则把该activity置于栈顶，而不是启动多次
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            finish();
        }

        @JavascriptInterface
        public String getDevice() {
            // Constant platform tag that matches the value of the platform cookie.
            return "android";
        }

        @JavascriptInterface
        public void appPay(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Gson maps the page's JSON onto H5PayReqModel, whose success_url and fail_url
                    // are later carried into the WeChat request.
                    startPay(new Gson().fromJson(json, H5PayReqModel.class));
                }
            });
        }

        @JavascriptInterface
        public void setShareMsg(final String json) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 解析分享参数
                    final ShareModel shareModel = new Gson().fromJson(json, ShareModel.class);
                    // 解析appshare字段，1表示支持分享，否则不支持
                    getNavRight().setVisibility(shareModel.appshare == 1 ? View.VISIBLE : View.GONE);
                    // 分享点击事件
                    if (shareModel.appshare == 1) {
                        // The button is restyled and its listener replaced on every call with
                        // appshare 1, so the latest share data is what a tap uses.
                        getNavRight().setTextColor(Color.BLACK);
                        getNavRight().setText("分享");
                        getNavRight().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startShare(shareModel);
                            }
                        });
                    }
                }
            });

        }

        /**
         * The loading dialog covers the server call, and the callback hides it first. A success
         * code casts the response to the recharge model and passes its WeChat parameters on.
         * Otherwise a toast shows the server message, or a generic retry message when there is no
         * response.
         */
        private void startPay(final H5PayReqModel payReq) {
            showLoading();
            new ApiClient2(CommonH5Activity.this).h5Pay(payReq, new ApiClient.ApiCallback() {
                @Override
                public void onResult(ResModel model) {
                    hideLoading();
                    if (model != null) {
                        if (model.err == ResModel.ErrorCodeSuccess) {
                            RechargeSubmitResModel submitResModel = (RechargeSubmitResModel)model;
                            invokeWeChatPay(submitResModel.data,payReq.success_url,payReq.fail_url);
                        } else {
                            Toast.makeText(CommonH5Activity.this,model.msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(CommonH5Activity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        private void invokeWeChatPay(RechargeSubmitResModel.RechargeInfoModel infoModel,String success_url,String fail_url) {
            // Without WeChat installed, the payment stops with a toast; the loading dialog is
            // already hidden by then.
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(CommonH5Activity.this,"微信支付需要您先安装微信app,谢谢！", Toast.LENGTH_SHORT).show();
                return;
            }

            PayReq req = new PayReq();
            // Each field is copied one to one from the server's wxpay parameters, and the sign
            // comes in the same response, so none of the values may be altered.
            req.appId = infoModel.wxpay_param.appid;
            req.partnerId = infoModel.wxpay_param.partnerid;
            req.prepayId = infoModel.wxpay_param.prepayid;
            req.packageValue = infoModel.wxpay_param.packageValue;
            req.nonceStr = infoModel.wxpay_param.noncestr;
            req.timeStamp = infoModel.wxpay_param.timestamp;
            req.sign = infoModel.wxpay_param.sign;
            // Example: with success_url s and fail_url f, extData becomes the text h5 s f, three
            // space-separated parts.
            req.extData = "h5 " + success_url + " " + fail_url;
            wxApi.sendReq(req);
        }

        /**
         * Fetches share details for the page's share id and type, then offers the two share
         * targets; response handling mirrors startPay.
         */
        private void startShare(final ShareModel shareModel) {
            showLoading();
            ShareReqModel reqModel = new ShareReqModel();
            reqModel.share_id = shareModel.share_id;
            reqModel.share_type = shareModel.share_type;
            new ApiClient2(CommonH5Activity.this).getShareInfo(reqModel, new ApiClient.ApiCallback() {
                @Override
                public void onResult(ResModel model) {
                    hideLoading();
                    if (model != null) {
                        if (model.err == ResModel.ErrorCodeSuccess) {
                            ShareResModel shareResModel = (ShareResModel)model;
                            showShareOptions(shareResModel.data);
                        } else {
                            Toast.makeText(CommonH5Activity.this,model.msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(CommonH5Activity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        private void showShareOptions(final ShareResModel.ShareInfo shareInfo) {
            ActionSheetDialog.createBuilder(CommonH5Activity.this)
                    .setTitle("取消")
                    .setOtherItems("分享给好友", "分享到朋友圈")
                    .setCancelable(true)
                    .setItemClickListener(new ActionSheetDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // The clicked item's position is passed on as the scene choice.
                            shareToWeChat(shareInfo,position);
                        }
                    }).show();
        }

        public void shareToWeChat(final ShareResModel.ShareInfo shareInfo,final int scene) {
            // Uses its own WeChat API instance rather than the one created in onCreate.
            final IWXAPI api = WXAPIFactory.createWXAPI(CommonH5Activity.this, "YOUR_WECHAT_APP_ID", false);
            if (!api.isWXAppInstalled()) {
                Toast.makeText(CommonH5Activity.this,"微信分享需要您先安装微信app,谢谢！", Toast.LENGTH_SHORT).show();
                return;
            }

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareInfo.url;
            final WXMediaMessage message = new WXMediaMessage(webpage);
            message.title = shareInfo.title;
            message.description = shareInfo.desc;
            // 下载网络图片需要在子线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    message.thumbData = CommonUtils.downloadBytes(shareInfo.img);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = buildTransactionId("webpage");
                            req.message = message;
                            // 0 分享到好友列表，1 分享到朋友圈
                            req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                            api.sendReq(req);
                        }
                    });
                }
            }).start();
        }

        /**
         * Example: the type webpage gives webpage followed by the current millisecond count, and a
         * null type gives the count alone.
         */
        private String buildTransactionId(String type) {
            return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
        }
    }

    private void registerPayReceiver() {

        // Listens only for the local action h5payfinished.
        IntentFilter filter = new IntentFilter("h5payfinished");
        payResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String url = intent.getStringExtra("url");
                // A missing or empty url extra leaves the current page as it is; otherwise the web
                // view loads the given url.
                if ((url != null) && (url.length() > 0)) {
                    webView.loadUrl(url);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, filter);
    }
}
