/*
 * Hosts the main screen: a four-page pager with a bottom tab bar, plus start-up work done once in
 * onCreate. onCreate logs the stored user into the TUIKit chat SDK, requests client configuration
 * into UserGlobalData, builds the pages and tabs, and listens for a local broadcast that jumps to
 * the third tab. It then registers a vendor push token with ThirdPushTokenMgr. initTabs relies on
 * setupPager having set the adapter before the tabs are bound to it, and the receiver registered
 * in onCreate is removed in onDestroy.
 */
package com.norvara.user.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.base.NoScrollViewPager;
import com.norvara.user.common.FragmentListAdapter;
import com.norvara.user.main.home.HomeFragment;
import com.norvara.user.main.home.chat.ChatPushChannel;
import com.norvara.user.main.my.MyFragment;
import com.norvara.user.main.parent.ParentFragment;
import com.norvara.user.main.shop.ShopFragment;
import com.norvara.user.model.UserGlobalData;
import com.norvara.user.model.UserLocalData;
import com.norvara.user.model.response.ClientResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;
import com.norvara.user.thirdpush.OPPOPushImpl;
import com.norvara.user.thirdpush.ThirdPushTokenMgr;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class MainActivity extends BaseActivity {
    private TabLayout tabLayout;
    /**
     * Kept in a field so that onDestroy can unregister the same instance that
     * registerCouponReceiver registered.
     */
    private BroadcastReceiver couponReceiver;
    private static final String TAG = MainActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Login uses the Tencent user id and secret held in UserLocalData; both callbacks are
        // empty, so the outcome is not acted on here.
        TUIKit.login(UserLocalData.getInstance().getTencentUserId(),
                UserLocalData.getInstance().getTencentSecret(), new IUIKitCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                    }
                });
        fetchClientModel();
        // Must run before the coupon receiver is registered, because the receiver uses tabLayout,
        // which initTabs assigns.
        initTabs();
        registerCouponReceiver();

        registerPushTokens();
    }

    /**
     * Hands the currently stored token to the chat SDK first, then picks one vendor channel in
     * this order: HMS, then vivo, then Heytap, and otherwise the fallback in ChatPushChannel. The
     * HMS and vivo branches store the new token and hand it over again once it arrives.
     */
    private void registerPushTokens() {
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
        if (ChatPushChannel.isHuawei()) {
            //华为离线推送
            new Thread() {
                @Override
                public void run() {
                    // HmsInstanceId.getToken blocks while it fetches the token, which is why this
                    // runs on its own thread rather than on the main thread.
                    try {
                        //读取appId
                        String appId = AGConnectServicesConfig.fromContext(MainActivity.this).getString("client/app_id");
                        String tokenScope = "";
                        String token = HmsInstanceId.getInstance(MainActivity.this).getToken(appId, tokenScope);
                        Log.i(TAG, "" + token);
                        // A null or empty token is dropped, which leaves the token stored earlier
                        // in ThirdPushTokenMgr untouched.
                        if(!TextUtils.isEmpty(token)) {
                            ThirdPushTokenMgr.getInstance().setThirdPushToken(token);
                            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                        }
                    } catch (ApiException e) {
                        // A failed token request is only logged; no other vendor channel is tried
                        // afterwards.
                        Log.e(TAG, "huawei get token failed, " + e);
                    }
                }
            }.start();
        } else if (ChatPushChannel.isVivo()) {
            Log.i(TAG, "vivo support push: " + PushClient.getInstance(getApplicationContext()).isSupport());
            PushClient.getInstance(getApplicationContext()).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    // State 0 is treated as success, and only then is the registration id read and
                    // forwarded to the chat SDK.
                    if(state == 0) {
                        String regId = PushClient.getInstance(getApplicationContext()).getRegId();
                        Log.i(TAG, "vivopush open vivo push success regId = " + regId);
                        ThirdPushTokenMgr.getInstance().setThirdPushToken(regId);
                        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                    } else {
                        Log.i(TAG, "vivopush open vivo push fail state = " + state);
                    }
                }
            });
        } else if (HeytapPushManager.isSupportPush()) {
            // Creates the notification channel before registering, and passes the same
            // OPPOPushImpl instance as the register callback.
            OPPOPushImpl oppo = new OPPOPushImpl();
            oppo.createNotificationChannel(this);
            HeytapPushManager.register(this, "", "", oppo);
        } else {
            ChatPushChannel.handleOtherPush();
        }
    }

    /**
     * Stores the config's data in the UserGlobalData singleton only when the response is non-null
     * and err equals ErrorCodeSuccess. Any other result leaves the previous value in place and
     * shows nothing.
     */
    private void fetchClientModel() {
        ApiClient2 apiClient = new ApiClient2(this);
        apiClient.getClientConfig(new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {
                if (resModel!=null){
                    if (resModel.err == ResModel.ErrorCodeSuccess){
                        // The cast assumes that getClientConfig delivers a ClientResModel on
                        // success.
                        ClientResModel model = (ClientResModel)resModel;
                        UserGlobalData.getInstance().clientModel = model.data;
                    }

                }

            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both press and release, so it never reaches the default
        // handling and cannot close the main screen.
        if (event.getKeyCode()==KeyEvent.KEYCODE_BACK)
            return true;
        return super.dispatchKeyEvent(event);
    }

    private void registerCouponReceiver() {
        IntentFilter intentFilter = new IntentFilter("gotousercoupon");

        couponReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("gotousercoupon")){
                    // Index 2 is ShopFragment, the third page added in setupPager.
                    tabLayout.selectTab(tabLayout.getTabAt(2));
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(couponReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in onCreate, so the receiver cannot fire after the
        // activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(couponReceiver);
        super.onDestroy();
    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(Color.alpha(1));
        NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.main_tab_content);
        // The pager must have its adapter before setupWithViewPager, because the tabs are
        // generated from the adapter's four pages and getTabAt(i) below expects them to exist.
        setupPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);

        // Labels and icons are parallel arrays indexed by tab position, in the same order as the
        // pages in setupPager.
        String[] names = new String[]{"","","",""};

        int[] imgs = new int[]{R.drawable.tab_home,
                R.drawable.tab_parent,
                R.drawable.tab_shop,
                R.drawable.tab_my
        };


        for (int i = 0;i< imgs.length; i++) {
            View v= LayoutInflater.from(this).inflate(R.layout.tabbaritem, tabLayout, false);
            ImageView imageView = (ImageView) v.findViewById(R.id.tab_img);
            TextView textView = (TextView) v.findViewById(R.id.tab_text);
            imageView.setImageResource(imgs[i]);
            textView.setText(names[i]);

            tabLayout.getTabAt(i).setCustomView(v);
            // Only the first tab starts highlighted, matching the pager's initial page; later
            // colour changes come from the listener below.
            if (i==0)
                textView.setTextColor(this.getResources().getColor(R.color.colorMain));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView textView = (TextView) view.findViewById(R.id.tab_text);
                textView.setTextColor(getResources().getColor(R.color.colorMain));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView textView = (TextView) view.findViewById(R.id.tab_text);
                // A deselected tab's label goes back to a fixed grey, while the selected one uses
                // colorMain.
                textView.setTextColor(Color.rgb(94,94,94));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setupPager(ViewPager viewPager) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state; the other pages stay started.
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        adapter.addFragment(new HomeFragment());
        adapter.addFragment(new ParentFragment());
        adapter.addFragment(new ShopFragment());
        adapter.addFragment(new MyFragment());

        viewPager.setAdapter(adapter);

        // A limit of 4 covers all three other pages, so every page stays alive and switching tabs
        // never recreates a page's view.
        viewPager.setOffscreenPageLimit(4);
    }
}
