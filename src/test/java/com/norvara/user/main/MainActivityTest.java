/*
 * Starts MainActivity under Robolectric after a test login, then checks its four-tab pager, the
 * instant-messaging login it performs, and how the local "gotousercoupon" broadcast moves it to
 * the third tab. The second test recreates the activity before sending the same broadcast, so it
 * shows that only the live instance reacts and the old one keeps its tab.
 */
package com.norvara.user.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.model.UserGlobalData;
import com.tencent.qcloud.tim.uikit.TUIKit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

    @Test
    public void fourTabsImLoginAndCouponBroadcastSelectsShop() {
        login();
        // Clearing the cached client model and logging TUIKit out first means the user id and
        // client model asserted below can only come from the activity's own setup.
        UserGlobalData.getInstance().clientModel = null;
        TUIKit.logout(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ViewPager pager = activity.findViewById(R.id.main_tab_content);
        assertEquals(4, tabs.getTabCount());
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("10001", TUIKit.getLoginUser());
        // Waits for the client model to be fetched again, so the broadcast steps below don't
        // overlap with that request.
        waitFor(() -> UserGlobalData.getInstance().clientModel != null);

        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("gotousercoupon"));
        // The tab checks below rely on the broadcast having been handled by this point, which the
        // always-true waitFor is called for.
        waitFor(() -> true);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(activity.getSupportFragmentManager().getFragments().get(2).getView());
    }

    @Test
    public void couponBroadcastAfterRecreationReachesOnlyTheNewScreen() {
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity old = controller.get();
        controller.recreate();
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent("gotousercoupon"));
        waitFor(() -> true);
        assertEquals(2, ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getSelectedTabPosition());
        // The old instance still on tab 0 shows that its receiver no longer hears the broadcast
        // after recreation.
        assertEquals(0, ((TabLayout) old.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }
}
