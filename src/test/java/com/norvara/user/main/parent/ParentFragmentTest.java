/*
 * Tests the parenting tab of MainActivity. lists() walks each ParentFragment's view tree
 * depth-first and collects its pull-to-load lists in child order, one per category, and count()
 * reads each adapter's item count. pullToRefresh replays a drag gesture and then calls the refresh
 * listener itself. One test covers first page, paging, stopping after a short last page, refresh
 * and opening an article. The other checks that after activity recreation each category list shows
 * its own articles.
 */
package com.norvara.user.main.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.common.CommonH5Activity;
import com.norvara.user.common.PullLoadRecycler.PullLoadMoreRecyclerView;
import com.norvara.user.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ParentFragmentTest extends AppTestBase {

    /** The article lists in the parenting tab, in category order. */
    private static List<PullLoadMoreRecyclerView> lists(MainActivity main) {
        List<PullLoadMoreRecyclerView> out = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // A fragment without a view gives null, and collect adds nothing for it because null
            // is never an instance of either type.
            if (f instanceof ParentFragment) collect(f.getView(), out);
        }
        return out;
    }

    private static void collect(View view, List<PullLoadMoreRecyclerView> out) {
        // Recursion stops at a list, so views nested inside it are not searched.
        if (view instanceof PullLoadMoreRecyclerView) {
            out.add((PullLoadMoreRecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static int count(PullLoadMoreRecyclerView list) {
        return list.getRecyclerView().getAdapter().getItemCount();
    }

    /** A finger pulls the list down from its top. Robolectric draws no frames, so the spinner's settle
     *  animation never ends by itself: its end, which hands the refresh to the list, is done here. */
    private static void pullToRefresh(PullLoadMoreRecyclerView list) throws Exception {
        // The cast expects the spinner layout as the wrapper's first child.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // Down at y=10 near the top, then 20 moves in 60-pixel steps up to 1200, a drag well past
        // the refresh trigger.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 1200; y += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The release comes 100 ms after the last move, at the same y.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
        // Releasing past the trigger turns the spinner on.
        assertTrue(swipe.isRefreshing());
        // mListener is private in SwipeRefreshLayout, so it is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void articlesByCategoryRefreshLoadMoreAndOpen() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The first category fills a page of 20 and the second has 8 articles.
        waitFor(() -> lists(main).size() == 2 && count(lists(main).get(0)) == 20 && count(lists(main).get(1)) == 8);
        PullLoadMoreRecyclerView first = lists(main).get(0);
        assertTrue(screen(main).contains("育儿知识|健康科普"));
        assertTrue(texts(first).contains("0-6个月宝宝的辅食添加要点"));
        assertTrue(texts(lists(main).get(1)).contains("秋冬季儿童呼吸道疾病预防"));

        // page 2 arrives on a scroll to the end
        RecyclerView rv = first.getRecyclerView();
        rv.scrollBy(0, 100000);
        // Worked number: 24 is 20 plus a second page of 4, shorter than 20, so it is taken as the
        // last.
        waitFor(() -> count(first) == 24);
        // a short page was the last: scrolling to the end again asks for nothing ("正在加载..." stays hidden)
        rv.scrollBy(0, -300);
        rv.scrollBy(0, 100000);
        // Child 1 of the wrapper is the loading footer; staying GONE shows no further page was
        // requested.
        assertEquals(View.GONE, first.getChildAt(1).getVisibility());
        rv.scrollBy(0, -100000);

        // the old rows go at once: scrolling before the new page arrives shows nothing
        pullToRefresh(first);
        rv.scrollBy(0, 3000);
        // No children after scrolling means the adapter was emptied at once when the refresh
        // began.
        assertEquals(0, rv.getChildCount());
        waitFor(() -> count(first) == 20);

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonH5Activity.class.getName(), intent.getComponent().getClassName());
        // The first article opens in the H5 page at its article path.
        assertTrue(intent.getStringExtra("url").endsWith("/h5/article/1"));
    }

    @Test
    public void recreatedTabShowsEachCategorysArticles() {
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Both category lists load before their tab is selected, so recreation happens with both
        // populated.
        waitFor(() -> lists(controller.get()).size() == 2 && count(lists(controller.get()).get(1)) == 8);
        controller.recreate();
        MainActivity main = controller.get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // After restoration each list must get its own category's data; swapped data would give
        // the wrong counts.
        waitFor(() -> lists(main).size() == 2 && count(lists(main).get(0)) == 20 && count(lists(main).get(1)) == 8);
        assertTrue(texts(lists(main).get(1)).contains("秋冬季儿童呼吸道疾病预防"));
    }
}
