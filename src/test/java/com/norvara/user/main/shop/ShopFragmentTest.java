/*
 * Drives the shop tab of MainActivity under Robolectric against the local test server. Each test
 * calls login(), builds MainActivity, selects bottom tab 2, and blocks in waitFor until the
 * server's answers are bound before it asserts anything. The helpers form one path: shop() finds
 * the ShopFragment, goods() reaches the RecyclerView inside one goods-tab child fragment, layout()
 * idles the main looper and lays out the window again, and opened() reads the next started
 * activity. The tests cover the bound content and what its clicks open, paging when scrolled to
 * the end, the pager height per tab, recovery after a failed first load and after recreation, and
 * the unread dot.
 */
package com.norvara.user.main.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.common.CommonH5Activity;
import com.norvara.user.common.PullLoadRecycler.PullLoadMoreRecyclerView;
import com.norvara.user.common.SearchActivity;
import com.norvara.user.main.MainActivity;
import com.norvara.user.main.home.MessageActivity;
import com.norvara.user.model.request.MsgReqModel;
import com.norvara.user.model.request.PageReqModel;
import com.norvara.user.model.response.MsgResModel;
import com.norvara.user.network.ApiClient2;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class ShopFragmentTest extends AppTestBase {

    /**
     * Searches MainActivity's fragments for the shop tab and throws AssertionError rather than
     * returning null, so a missing tab fails at the lookup instead of as a later
     * NullPointerException.
     */
    private static ShopFragment shop(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShopFragment) return (ShopFragment) f;
        }
        throw new AssertionError("no shop tab");
    }

    /**
     * Relies on the order of the shop's child fragments: index 0 is the first goods tab. The
     * child's view must already exist, so callers reach this only inside waitFor or after it.
     */
    private static RecyclerView goods(ShopFragment shop, int tab) {
        Fragment f = shop.getChildFragmentManager().getFragments().get(tab);
        return ((PullLoadMoreRecyclerView) f.getView().findViewById(R.id.pullLoadMoreRecyclerView)).getRecyclerView();
    }

    /**
     * Runs the queued main-looper tasks first so adapters and views they bind are in place, then
     * measures and lays out the decor view at its current size so heights, children and scroll
     * ranges read afterwards are current.
     */
    private static void layout(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    private static String opened(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getComponent().getClassName() + " " + intent.getStringExtra("url");
    }

    @Test
    public void shopShowsBannerCategoriesPagedGoodsAndEntries() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        ShopFragment shop = shop(main);
        View root = shop.getView();
        Banner banner = root.findViewById(R.id.banner);
        View categories = root.findViewById(R.id.categoryparent);
        // All four loads must finish before layout: banner adapter, four category labels, three
        // goods-tab fragments, and the first page of 20 rows in tab 0.
        waitFor(() -> banner.getViewPager().getAdapter() != null && texts(categories).size() == 4
                && shop.getChildFragmentManager().getFragments().size() == 3 && goods(shop, 0).getAdapter().getItemCount() == 20);
        // Lays out before any click or touch so the banner page, the category children and the
        // goods rows have bounds and exist as children.
        layout(main);
        assertEquals(3, banner.getViewPager().getAdapter().getCount());
        assertEquals(Arrays.asList("营养辅食", "日用护理", "健康器械", "疫苗服务"), texts(categories));
        assertTrue(texts(root.findViewById(R.id.tabs)).containsAll(Arrays.asList("热销推荐", "营养辅食", "日用护理")));
        assertTrue(texts(goods(shop, 0)).containsAll(Arrays.asList("婴儿有机米粉（标准装）", "¥68.00")));

        // The first banner page is expected to open the first swiper's H5 link.
        banner.getViewPager().getChildAt(0).performClick();
        assertTrue(opened(main).endsWith("/h5/activity/1"));
        // The second category (index 1) is tapped with a down event and then an up event 50 ms
        // later, both at (5,5) inside the view, rather than with performClick.
        View cate = ((ViewGroup) categories).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        cate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        cate.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(opened(main).endsWith("/h5/shop/cate2"));
        goods(shop, 0).getChildAt(0).performClick();
        // The full string is compared here, so the server's port must match and the extra must
        // carry the whole goods URL, not just its path.
        assertEquals(CommonH5Activity.class.getName() + " http://127.0.0.1:" + server.port() + "/h5/goods/1", opened(main));

        // page 2 of the current tab arrives when the page is scrolled to its end
        ScrollView scroll = root.findViewById(R.id.scrollview);
        // A scroll far past the content is clamped to the bottom. Tab 0 holds all 26 goods of the
        // test server, so with 20 already shown, page 2 adds the remaining 6 for a total of 26.
        scroll.scrollTo(0, 1000000);
        waitFor(() -> goods(shop, 0).getAdapter().getItemCount() == 26);
        // Tab 1 has 10 goods, which fit in its first page of 20, and it keeps that count while tab
        // 0 pages.
        assertEquals(10, goods(shop, 1).getAdapter().getItemCount());

        // Each getNextStartedActivity consumes one start, so the search view and message button
        // are checked one after the other.
        root.findViewById(R.id.searchview).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.msgbtn).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagerHeightFollowsTheSelectedTab() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        ShopFragment shop = shop(main);
        View pager = shop.getView().findViewById(R.id.viewPager);
        // Both tab 0 (20 rows) and tab 1 (10 rows) must be loaded, because the height comparison
        // below needs both lists filled.
        waitFor(() -> shop.getChildFragmentManager().getFragments().size() == 3
                && goods(shop, 0).getAdapter().getItemCount() == 20 && goods(shop, 1).getAdapter().getItemCount() == 10);
        // the other tabs' answers land first, so no other layout is pending
        long settled = System.currentTimeMillis() + 1000;
        // Polls until more than one wall-clock second has passed, which gives late answers time to
        // arrive.
        waitFor(() -> System.currentTimeMillis() > settled);
        layout(main);
        // This is the pager height while tab 0 with its 20 rows is selected.
        int twenty = pager.getHeight();
        ((TabLayout) shop.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        // Advances the main looper by 100 ms so the work queued by the tab switch runs before the
        // height is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Expects the height to be proportional to the row count: 10 rows against 20 gives half,
        // and integer division rounds an odd height down.
        assertEquals(twenty / 2, pager.getHeight());
    }

    @Test
    public void shopWorksAfterFailedTabsAndRecreation() {
        login();
        // Points the API base at port 1 on loopback, where nothing answers, only while setup()
        // runs; the next statement restores the test server for every later request.
        System.setProperty("api.base.url", "http://127.0.0.1:1/api");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/api");
        // The failed requests made during setup are expected to surface as this failure toast.
        waitFor(() -> "请求失败，请稍后重试...".equals(ShadowToast.getTextOfLatestToast()));
        // no tabs yet: scrolling to the end asks for nothing
        ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabAt(2).select();
        layout(controller.get());
        ScrollView scroll = shop(controller.get()).getView().findViewById(R.id.scrollview);
        scroll.scrollTo(0, 1000000);
        // A positive scrollY shows that the content is taller than the screen, so the scroll
        // really did reach an end while no goods tabs were loaded.
        assertTrue(scroll.getScrollY() > 0);

        // recreated twice (e.g. turned): the second time the goods lists come back too
        for (int i = 0; i < 2; i++) {
            // recreate() destroys the activity and builds a new one, so the ShopFragment is looked
            // up again on each pass instead of being kept from the previous one.
            controller.recreate();
            ShopFragment shop = shop(controller.get());
            // Each pass must reload all three tabs, with 20 rows in tab 0 and 10 in tab 1. The
            // second pass is the one that checks a second recreation.
            waitFor(() -> shop.getChildFragmentManager().getFragments().size() == 3
                    && goods(shop, 0).getAdapter().getItemCount() == 20 && goods(shop, 1).getAdapter().getItemCount() == 10);
        }
        ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabAt(2).select();
        ShopFragment shop = shop(controller.get());
        layout(controller.get());
        ((ScrollView) shop.getView().findViewById(R.id.scrollview)).scrollTo(0, 1000000);
        // Paging still works after two recreations: 20 + 6 = 26, as in the first test.
        waitFor(() -> goods(shop, 0).getAdapter().getItemCount() == 26);
    }

    @Test
    public void unreadDotFollowsTheServerCount() {
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabAt(2).select();
        View dot = shop(controller.get()).getView().findViewById(R.id.redview);
        // The dot becomes visible only once the server reports unread messages for the logged-in
        // user.
        waitFor(() -> dot.getVisibility() == View.VISIBLE);

        // Requests page 1 with a limit of 20, so only messages on that first page are marked read.
        PageReqModel page = new PageReqModel();
        page.page = "1";
        page.limit = "20";
        MsgResModel[] messages = new MsgResModel[1];
        // The result is cast to MsgResModel and stored in a one-slot array because a lambda cannot
        // assign a local variable.
        new ApiClient2(controller.get()).getMessageList(page, m -> messages[0] = (MsgResModel) m);
        waitFor(() -> messages[0] != null);
        for (MsgResModel.MsgModel m : messages[0].data.list) {
            MsgReqModel read = new MsgReqModel();
            read.id = m.id;
            boolean[] done = new boolean[1];
            // Marks one message read at a time and waits for each answer, so every message is read
            // on the server before the count is asked for again.
            new ApiClient2(controller.get()).setMessageRead(read, r -> done[0] = true);
            waitFor(() -> done[0]);
        }
        // The test expects the pause and resume cycle to refresh the unread count; with every
        // message read, the dot must become GONE.
        controller.pause().resume();
        waitFor(() -> dot.getVisibility() == View.GONE);
    }
}
