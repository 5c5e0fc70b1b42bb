/*
 * Robolectric tests for the personal tab inside MainActivity. openMyTab logs in, builds the
 * activity, selects the tab and finds the MyFragment instance. It then drains every activity start
 * queued during setup, so each later next() returns only the intent its own click produced. next()
 * idles the main looper before reading the started-activity queue, which lets a click's posted
 * handlers run first. The fields main and my are shared between openMyTab and the tests that
 * detach the fragment or rebuild the tab.
 */
package com.norvara.user.main.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.common.CommonH5Activity;
import com.norvara.user.main.MainActivity;
import com.norvara.user.main.my.Info.MyInfoActivity;
import com.norvara.user.main.my.Money.MoneyActivity;
import com.norvara.user.main.my.appoint.AppointListActivity;
import com.norvara.user.main.my.medical.MedicalListActivity;
import com.norvara.user.main.my.setting.SettingActivity;
import com.norvara.user.main.my.vip.VipActivity;
import com.norvara.user.model.response.VipResModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyFragmentTest extends AppTestBase {

    /**
     * Both fields are set by openMyTab and replaced on each call;
     * recreatedViewLeavesNoStaleReceiver needs them to detach and reattach the fragment.
     */
    private MainActivity main;
    private MyFragment my;

    /** Logs in, starts MainActivity, selects the my tab and waits for the user's header. */
    private View openMyTab() {
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                my = (MyFragment) f;
                View tab = f.getView();
                // The header is filled from a network reply, so the wait needs both the user's
                // name and the contact row on screen rather than reading the view at once.
                waitFor(() -> texts(tab).contains("乐乐妈妈") && texts(tab).contains("联系客服"));
                while (next() != null) ;
                return tab;
            }
        }
        throw new AssertionError("no my tab");
    }

    /**
     * Returns null once no start is queued, which is how the drain loop in openMyTab ends.
     */
    private static Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent rowOpens(View tab, String label) {
        clickRow(tab, label);
        return next();
    }

    @Test
    public void headerShowsUserVipAndChecksInOncePerDay() {
        View tab = openMyTab();
        assertTrue(texts(tab).contains("13800000000"));
        assertNotNull(tab.findViewById(R.id.vip));
        Button sign = tab.findViewById(R.id.btn_sign);
        assertTrue(sign.isEnabled());
        // Check-in completes asynchronously; the button turning disabled shows the reply has been
        // handled.
        sign.performClick();
        waitFor(() -> !sign.isEnabled());
        assertTrue(ShadowToast.showedToast("签到成功，获得10积分"));

        // Opened again the same day, the server's today_sign keeps the button off.
        View again = openMyTab();
        assertFalse(again.findViewById(R.id.btn_sign).isEnabled());
    }

    @Test
    public void recreatedViewLeavesNoStaleReceiver() {
        openMyTab();
        // The count after detach and attach must equal this one; a receiver registered on view
        // creation and never unregistered would raise it.
        int before = receivers("avatardidchange");
        // the tab's view is destroyed and built again, as a pager does with pages out of reach
        main.getSupportFragmentManager().beginTransaction().detach(my).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(my).commitNow();
        assertEquals(before, receivers("avatardidchange"));
    }

    @Test
    public void headerButtonsAndRowsOpenTheirPages() {
        View tab = openMyTab();
        tab.findViewById(R.id.orderbtn).performClick();
        Intent orders = next();
        assertEquals(CommonH5Activity.class.getName(), orders.getComponent().getClassName());
        // Checking only the path suffix keeps the test independent of the server's base URL.
        assertTrue(orders.getStringExtra("url").endsWith("/h5/orders"));
        tab.findViewById(R.id.bagbtn).performClick();
        assertEquals(MoneyActivity.class.getName(), next().getComponent().getClassName());

        // Rows are found by their label text, so renaming a label breaks these lookups.
        Intent menu = rowOpens(tab, "健康档案");
        assertEquals(CommonH5Activity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getStringExtra("url").endsWith("/h5/menu/record"));
        assertEquals(MedicalListActivity.class.getName(), rowOpens(tab, "就诊记录").getComponent().getClassName());
        assertEquals(AppointListActivity.class.getName(), rowOpens(tab, "预约记录").getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), rowOpens(tab, "设置").getComponent().getClassName());
        assertEquals(MyInfoActivity.class.getName(), rowOpens(tab, "乐乐妈妈").getComponent().getClassName());
    }

    @Test
    public void careCardShowsDetailsAndSharesUnactivatedCard() {
        View tab = openMyTab();
        tab.findViewById(R.id.vipbtn).performClick();
        // peek leaves the intent in the queue, so next() on the following line still consumes it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = next();
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String s = screen(vip);
        assertTrue(s, s.contains("NV20240001") && s.contains("已激活") && s.contains("诺瓦拉儿童诊所（张江店）"));
        // An activated card hides the share button.
        assertEquals(View.GONE, vip.findViewById(R.id.share).getVisibility());

        // A card not yet activated offers its share link.
        VipResModel.VipListModel info = (VipResModel.VipListModel) intent.getSerializableExtra("cardinfo");
        // Mutating the deserialized copy and packing it into a new intent gives the second
        // activity a card with status 0, the not-yet-activated case.
        info.card_list.get(0).status = 0;
        vip = Robolectric.buildActivity(VipActivity.class, new Intent(intent).putExtra("cardinfo", info)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        vip.findViewById(R.id.share).performClick();
        Intent share = next();
        assertEquals(CommonH5Activity.class.getName(), share.getComponent().getClassName());
        // The share page opens the card's turn_link unchanged.
        assertEquals(info.card_list.get(0).turn_link, share.getStringExtra("url"));
    }
}
