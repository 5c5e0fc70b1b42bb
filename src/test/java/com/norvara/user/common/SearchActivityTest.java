/*
 * Tests SearchActivity, which fills one flow layout with hot words from the server and another
 * with the search history kept in UserLocalData. A keyword from the search view, a hot word or a
 * history word opens SearchResultActivity and is stored in the history. The history block is
 * absent from the view tree while the history is empty.
 */
package com.norvara.user.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.example.library.AutoFlowLayout;
import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.main.home.SearchResultActivity;
import com.norvara.user.model.UserLocalData;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

public class SearchActivityTest extends AppTestBase {

    @Test
    public void keywordOrHotWordOpensResultsAndIsRemembered() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AutoFlowLayout hot = activity.findViewById(R.id.flowlayout2);
        // Hot words arrive over the network, so the test waits until the layout has children.
        waitFor(() -> hot.getChildCount() > 0);
        assertEquals(Arrays.asList("辅食", "发烧", "疫苗", "湿疹", "益生菌"), texts(hot));
        assertNull(activity.findViewById(R.id.historyparent));

        SearchView searchView = activity.findViewById(R.id.searchview);
        // A query of spaces only starts nothing.
        searchView.setQuery("  ", true);
        assertNull(shadowOf(activity).getNextStartedActivity());

        searchView.setQuery("儿童", true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("儿童", intent.getStringExtra("text"));
        // The result screen receives the search text plus fixed tab ids for goods and articles.
        assertEquals("goods", intent.getStringExtra("goodstabid"));
        assertEquals("article", intent.getStringExtra("yuetabid"));

        ((ViewGroup) hot.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("发烧", shadowOf(activity).getNextStartedActivity().getStringExtra("text"));
        // The newest search comes first: 发烧 was searched after 儿童.
        assertEquals(Arrays.asList("发烧", "儿童"), UserLocalData.getInstance().getSearchHistory());
    }

    @Test
    public void historyTapSearchesAndDeleteClears() {
        UserLocalData.getInstance().addHistory("湿疹");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AutoFlowLayout history = activity.findViewById(R.id.flowlayout1);
        assertEquals(Collections.singletonList("湿疹"), texts(history));

        ((ViewGroup) history.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("湿疹", shadowOf(activity).getNextStartedActivity().getStringExtra("text"));

        // Delete removes the history views from the tree and leaves the stored history null, not
        // an empty list.
        activity.findViewById(R.id.delete).performClick();
        assertNull(activity.findViewById(R.id.historyparent));
        assertNull(activity.findViewById(R.id.flowlayout1));
        assertNull(UserLocalData.getInstance().getSearchHistory());
    }
}
