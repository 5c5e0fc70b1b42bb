/*
 * Opens SearchResultActivity with a keyword and tab ids in its intent, then checks both result
 * pages: goods on page 0 and articles on page 1, each a PullLoadMoreRecyclerView inside a
 * fragment. The helpers find a page's RecyclerView by fragment index and idle the main looper
 * before a forced layout, so that new rows have views before they are read or clicked. Without a
 * goods tab id the server refuses the search, and the second test expects that as a toast with an
 * empty list.
 */
package com.norvara.user.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.common.CommonH5Activity;
import com.norvara.user.common.PullLoadRecycler.PullLoadMoreRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SearchResultActivityTest extends AppTestBase {

    private static SearchResultActivity open(String keyword, String goodsTab) {
        // text carries the keyword, and goodstabid and yuetabid pick the two categories. The
        // refusal test passes null for goodstabid to get its error.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("text", keyword).putExtra("goodstabid", goodsTab).putExtra("yuetabid", "article");
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    private static RecyclerView list(SearchResultActivity activity, int page) {
        // The fragment index follows the tab order: 0 is goods and 1 is articles.
        Fragment f = activity.getSupportFragmentManager().getFragments().get(page);
        return ((PullLoadMoreRecyclerView) f.getView().findViewById(R.id.pullLoadMoreRecyclerView)).getRecyclerView();
    }

    private static void layout(SearchResultActivity activity) {
        // Idling first runs pending main-thread work, such as adapter updates posted by callbacks,
        // before measuring at the decor view's current size.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    @Test
    public void goodsAndParentingTabsShowResultsForKeyword() {
        SearchResultActivity activity = open("儿童", "goods");
        assertEquals("儿童的搜索结果", activity.getNavTitle().getText().toString());
        RecyclerView goods = list(activity, 0);
        RecyclerView news = list(activity, 1);
        // Four goods and five articles are the test server's matches for this keyword.
        waitFor(() -> goods.getAdapter().getItemCount() == 4 && news.getAdapter().getItemCount() == 5);
        layout(activity);
        assertTrue(screen(activity), screen(activity).contains("儿童益生菌（标准装）|¥128.00"));
        // getChildAt(0) is the first laid-out row, which is adapter position 0 while the list is
        // at its top.
        goods.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonH5Activity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").endsWith("/h5/goods/3"));

        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        layout(activity);
        // The articles only appear on screen after the tab switch and a fresh layout, so the
        // article text is checked after layout runs again.
        assertTrue(screen(activity), screen(activity).contains("秋冬季儿童呼吸道疾病预防"));
        news.getChildAt(0).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("/h5/article/25"));
    }

    @Test
    public void serverRefusalIsShown() {
        SearchResultActivity activity = open("儿童", null);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("搜索分类不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(activity, 0).getAdapter().getItemCount());
    }
}
