/*
 * Tests CommonH5Activity, the WebView screen, by opening pages served by the in-process server and
 * driving the WebView's shadow directly: its chrome and view clients, its recorded history, and
 * the object registered for the page under the name hlxsapp. Each test logs in first, so a session
 * token exists for the cookie and the bridge. Payment crosses into WXPayEntryActivity, which has
 * the open page load one of the two URLs carried in the pay response's extData.
 */
package com.norvara.user.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.main.MainActivity;
import com.norvara.user.model.UserLocalData;
import com.norvara.user.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

public class CommonH5ActivityTest extends AppTestBase {

    private static String page(String key) {
        return "http://127.0.0.1:" + server.port() + "/h5/" + key;
    }

    /**
     * Passes the page in the url extra and runs the activity through create, start and resume.
     */
    private static CommonH5Activity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonH5Activity.class).putExtra("url", url);
        return Robolectric.buildActivity(CommonH5Activity.class, intent).setup().get();
    }

    private static ShadowWebView web(CommonH5Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    private static CommonH5Activity.JsBridge bridge(CommonH5Activity activity) {
        // The page reaches the bridge under the name hlxsapp; the cast fails if the activity
        // registers an object of another type.
        return (CommonH5Activity.JsBridge) web(activity).getJavascriptInterface("hlxsapp");
    }

    @Test
    public void pageLoadsWithSessionAndNavigates() {
        login();
        String url = page("shop");
        CommonH5Activity activity = open(url);
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(url, web(activity).getLastLoadedUrl());
        // The activity must set the apptoken cookie for the page URL, so the page sees the
        // logged-in session.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("apptoken=" + UserLocalData.getInstance().getAppToken()));

        View progress = activity.findViewById(R.id.circleprogress);
        // At 40 percent the progress circle stays fully opaque; at 100 it is faded out to
        // transparent.
        web(activity).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(1f, progress.getAlpha(), 0f);
        web(activity).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(0f, progress.getAlpha(), 0f);
        web(activity).getWebViewClient().onPageFinished(webView, url);
        // Once the page has finished, the nav bar shows the WebView's title.
        assertEquals(webView.getTitle(), activity.getNavTitle().getText().toString());

        // a link tapped in the page: the WebView keeps both pages in its history
        web(activity).pushEntryToHistory(url);
        // With two history entries, the first back tap goes back once in the WebView and leaves
        // the activity open; the second tap finishes it.
        web(activity).pushEntryToHistory(page("shop/cate1"));
        activity.getNavLeft().performClick();
        assertEquals(1, web(activity).getGoBackInvocations());
        assertTrue(!activity.isFinishing());
        activity.getNavLeft().performClick();
        assertTrue(activity.isFinishing());

        CommonH5Activity closed = open(url);
        // The left text reads 关闭 and closes the activity at once, whatever the history holds.
        closed.getLeftText().performClick();
        assertEquals("关闭", closed.getLeftText().getText().toString());
        assertTrue(closed.isFinishing());
    }

    @Test
    public void outsideLinkOpensInBrowser() {
        login();
        CommonH5Activity activity = open(page("article/1"));
        WebView webView = activity.findViewById(R.id.webview);
        // Pages on the test server stay in the WebView (false); a URL on another host is handed to
        // the system as an ACTION_VIEW intent (true).
        assertFalse(web(activity).getWebViewClient().shouldOverrideUrlLoading(webView, page("shop")));
        String outside = "https://www.example.org/news";
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(webView, outside));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(outside, intent.getDataString());
    }

    @Test
    public void jsBridgeGivesTokenDeviceAndLeaves() {
        login();
        CommonH5Activity activity = open(page("shop"));
        // The bridge returns the token the login stored, and the fixed device name android.
        assertEquals(UserLocalData.getInstance().getAppToken(), bridge(activity).getApptoken());
        assertEquals("android", bridge(activity).getDevice());
        // goAppIndex starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
        bridge(activity).goAppIndex();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());

        CommonH5Activity other = open(page("shop"));
        bridge(other).exitWebView();
        assertTrue(other.isFinishing());
    }

    @Test
    public void shareOffersFriendOrTimelineThenNeedsWeChat() {
        login();
        CommonH5Activity activity = open(page("article/1"));
        // The share message is JSON: appshare 1 shows the share button in the nav bar, and
        // appshare 0 hides it again.
        bridge(activity).setShareMsg("{\"share_id\":\"1\",\"share_type\":\"article\",\"appshare\":1}");
        assertEquals(View.VISIBLE, activity.getNavRight().getVisibility());
        assertEquals("分享", activity.getNavRight().getText().toString());

        activity.getNavRight().performClick();
        // The share sheet is not there at once after the click, so the test waits until the dialog
        // exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(texts(sheet.getWindow().getDecorView()).containsAll(Arrays.asList("分享给好友", "分享到朋友圈", "取消")));
        LinearLayout items = sheet.findViewById(R.id.llay_other);
        // The second item is a share choice; WeChat is not installed under Robolectric, so the
        // sheet closes and a toast asks the user to install it.
        items.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!sheet.isShowing());
        assertEquals("微信分享需要您先安装微信app,谢谢！", ShadowToast.getTextOfLatestToast());

        bridge(activity).setShareMsg("{\"share_id\":\"1\",\"share_type\":\"article\",\"appshare\":0}");
        assertEquals(View.GONE, activity.getNavRight().getVisibility());
    }

    @Test
    public void payCreatesOrderAndResultLoadsSuccessOrFailPage() throws InterruptedException {
        login();
        CommonH5Activity activity = open(page("shop"));
        // An order with an empty order_sn is refused with a toast.
        bridge(activity).appPay("{\"order_sn\":\"\",\"order_type\":\"shop\",\"pay_mode\":\"wx\"}");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("订单号不能为空", ShadowToast.getTextOfLatestToast());

        String ok = page("pay/ok"), fail = page("pay/fail");
        // Counts the open windows first, so the test can check later that the loading overlay
        // shown during the order request has been removed.
        int windows = WindowManagerGlobal.getInstance().getViewRootNames().length;
        // a WebView calls its bridge on a thread of its own
        Thread js = new Thread(() -> bridge(activity).appPay("{\"order_sn\":\"H5T1\",\"order_type\":\"shop\",\"pay_mode\":\"wx\",\"success_url\":\"" + ok
                + "\",\"fail_url\":\"" + fail + "\"}"));
        // Calling appPay off the main thread checks that the bridge can be reached from the page's
        // own thread; join waits only for the call itself, not for the order request it starts.
        js.start();
        js.join();
        // Two toasts in all: the empty-order one and the missing-WeChat one.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("微信支付需要您先安装微信app,谢谢！", ShadowToast.getTextOfLatestToast());
        assertEquals("the loading overlay is gone", windows, WindowManagerGlobal.getInstance().getViewRootNames().length);

        // WeChat answers with the extData the pay request carried: "h5 <success> <fail>".
        PayResp resp = new PayResp();
        // The extData is the word h5, the success URL and the fail URL joined by spaces;
        // WXPayEntryActivity reads it to choose the URL the open page loads.
        resp.extData = "h5 " + ok + " " + fail;
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // A user cancel counts as failure: the page loads the fail URL and the result activity
        // finishes.
        result.onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fail, web(activity).getLastLoadedUrl());
        assertTrue(result.isFinishing());
        // The same response with ERR_OK makes the page load the success URL instead.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ok, web(activity).getLastLoadedUrl());
    }
}
