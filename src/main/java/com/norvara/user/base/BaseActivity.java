/*
 * Base screen for the app's activities: it sets a default layout with a navigation bar, makes the
 * status bar white with dark icons, and offers lookups for the bar's title, left area, right
 * button and left label, plus a shared loading dialog. Each nav getter runs findViewById against
 * whatever layout is the content view at call time, so a subclass that calls setContentView again
 * gets views from its own layout, provided those ids exist there.
 */
package com.norvara.user.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvara.user.R;
import com.norvara.user.common.overlay.LoadingDialog;

public class BaseActivity extends AppCompatActivity {

    public TextView navTitle;
    public RelativeLayout navLeft;
    public Button navRight;
    public TextView leftText;
    public LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // The theme call runs first; the next call then sets the decor view's system UI flags
        // again.
        setStatusBarTheme(false);
        setLightStatusBar(true);
    }

    public void setLineVisible(boolean visible){
        findViewById(R.id.line).setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * setSystemUiVisibility replaces the whole flag value rather than adding to it, so each call
     * here overwrites any flags set before it.
     */
    public void setLightStatusBar(boolean lightmode){
        //状态栏图标颜色(true 黑色；false 白色)
        if(lightmode){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * With an action bar, the status bar takes the app's main color. Without one, translucency is
     * cleared, the window draws its own white bar background, and content is laid out behind the
     * status bar.
     */
    public void setStatusBarTheme(boolean hasActionBar) {
        Window window = getWindow();
        if (hasActionBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(getResources().getColor(R.color.colorMain));
            }
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.WHITE);
            }
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public void initBackButton() {
        getNavLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public TextView getNavTitle() {
        navTitle = (TextView) findViewById(R.id.text_nav);
        return navTitle;
    }

    public RelativeLayout getNavLeft() {
        navLeft = (RelativeLayout) findViewById(R.id.btn_navleft);
        return navLeft;
    }

    public Button getNavRight() {
        navRight = (Button) findViewById(R.id.btn_navright);
        return navRight;
    }

    public TextView getLeftText() {
        leftText = (TextView) findViewById(R.id.left1);
        return leftText;
    }

    /**
     * Creates the dialog on first use, reuses it afterwards, and resets its text each time;
     * hideLoading relies on this having run at least once.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setText("正在请求数据...");
        loadingDialog.show();
    }

    public void hideLoading() {
        loadingDialog.dismiss();
    }
}
