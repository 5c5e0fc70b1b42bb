/*
 * Shows the web page whose URL arrives in the "url" extra, under a fixed service-agreement title,
 * whichever link opened it. A circular indicator follows the page's load progress and fades out at
 * completion.
 */
package com.norvara.user.login;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.CircleProgressView;

public class ProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_protocol);

        getNavTitle().setText("服务协议");
        initBackButton();

        loadWebPage( getIntent().getStringExtra("url" ));

    }

    private void loadWebPage( String url ) {
        CircleProgressView circleProgressView = findViewById(R.id.circleprogress);
        circleProgressView.setCircleRingStyle(true);

        //加载web资源
        WebView webView = findViewById(R.id.webview);
        // JavaScript is enabled on this same WebView just after loading starts, and the progress
        // callback is attached after that.
        webView.loadUrl( url );
        //启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                circleProgressView.setValue(newProgress);
                // Setting alpha to 0 hides the indicator but keeps its space in the layout; any
                // later progress below 100, such as a new navigation, makes it visible again.
                if ( newProgress == 100 ) {
                    circleProgressView.setAlpha( 0.0f );
                } else {
                    circleProgressView.setAlpha( 1.0f );
                }
            }
        });
    }
}
