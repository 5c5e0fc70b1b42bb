/*
 * Builds a tabbed screen of article categories. It fetches the category list, then creates one
 * ArticleListFragment page and one custom tab per category, in the same order. Tabs and pages
 * exist only after a successful response; an error shows a toast and leaves the screen without
 * them. The selected tab's label is coloured with colorMain, and deselected labels turn black.
 */
package com.norvara.user.main.parent;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvara.user.R;
import com.norvara.user.base.BaseFragment;
import com.norvara.user.common.FragmentListAdapter;
import com.norvara.user.model.response.ArticleCategoryResModel;
import com.norvara.user.model.response.CategoryModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

import java.util.List;

public class ParentFragment extends BaseFragment {
    private View rootView;
    /**
     * Filled from the response before setupTabs runs; setupTabs and setupViewPager both index into
     * it by tab position.
     */
    private List<CategoryModel> categories;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_parent, container, false);
        loadCategories();
        return rootView;
    }

    private void loadCategories() {
        showLoading();
        ApiClient2 apiClient = new ApiClient2(getContext());
        apiClient.getArticleCategories(new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {
                // Checked before any view work, so a response that arrives after detaching touches
                // nothing, including the loading indicator.
                if (!isAdded()) return;
                hideLoading();
                if (resModel != null) {
                    if (resModel.err == ResModel.ErrorCodeSuccess) {
                        ArticleCategoryResModel model = (ArticleCategoryResModel) resModel;
                        categories = model.data.cate_list;
                        setupTabs();
                    } else {
                        Toast.makeText(getContext(), resModel.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setupTabs() {
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorMain));
        ViewPager viewPager = rootView.findViewById(R.id.viewPager);
        // The adapter must be set before setupWithViewPager so the tabs exist for getTabAt(i) in
        // the loop below; tab i and page i then belong to the same category.
        setupViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < categories.size(); i++) {
            View ll = LayoutInflater.from(getContext()).inflate(R.layout.parent_tab, null);
            TextView textView = ll.findViewById(R.id.tab_text);
            textView.setText(categories.get(i).cate_name);
            tabLayout.getTabAt(i).setCustomView(ll);
            // Only the first tab starts highlighted, since the pager opens on page 0.
            if (i == 0) {
                textView.setTextColor(getResources().getColor(R.color.colorMain));
            }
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
                textView.setTextColor(Color.BLACK);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    private void setupViewPager(ViewPager viewPager) {
        // Uses the child fragment manager because the pages are nested inside this fragment; only
        // the visible page is resumed.
        FragmentListAdapter adapter = new FragmentListAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        for (int i = 0; i < categories.size(); i++) {
            // Each page receives its category id, which ArticleListFragment sends as cate_id in
            // its requests.
            adapter.addFragment(new ArticleListFragment(categories.get(i).cate_id));
        }

        viewPager.setAdapter(adapter);

        // Setting the limit to the category count keeps every page alive once it is created; with
        // 5 categories, for example, all 5 lists keep their loaded items while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(categories.size());

    }
}
