/*
 * Shows search results for one keyword in two tabs, goods and parenting, each a fragment that gets
 * the keyword and its own tab id from the starting intent. initTabs first fills the ViewPager
 * through setupPager, then links the TabLayout to it, swaps in custom tab views and keeps the
 * selected tab's text in the main colour.
 */
package com.norvara.user.main.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.FragmentListAdapter;

public class SearchResultActivity extends BaseActivity {

    private String keyword;
    private String goodsTabId;
    private String yueTabId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        // Extras may be absent; a missing text gives the title "null的搜索结果" through string
        // concatenation.
        this.keyword = getIntent().getStringExtra("text");
        this.goodsTabId = getIntent().getStringExtra("goodstabid");
        this.yueTabId = getIntent().getStringExtra("yuetabid");

        getNavTitle().setText(keyword+"的搜索结果");
        initBackButton();
        initTabs();
    }

    private void initTabs(){
        TabLayout tabs=findViewById(R.id.tabs);
        tabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorMain));

        ViewPager viewPager = findViewById(R.id.viewPager);
        // The pager must have its adapter before setupWithViewPager, which creates one tab per
        // page; getTabAt below relies on those two tabs existing.
        setupPager(viewPager);

        tabs.setupWithViewPager(viewPager);



        tabs.setTabMode(TabLayout.MODE_FIXED);


        //设置每个tab的样式
        String[] titles=new String[]{
                "商品",
                "育儿"
        };
        // titles must keep the same order and count as the fragments added in setupPager, since
        // getTabAt returns null for an index past the last tab.
        for(int i=0;i<titles.length;i++){
            View tabView = LayoutInflater.from(this).inflate(R.layout.parent_tab,null);
            TextView titleView=(TextView)tabView.findViewById(R.id.tab_text);
            titleView.setText(titles[i]);
            tabs.getTabAt(i).setCustomView(tabView);

            // The first tab starts selected before the listener is added, so its colour is set by
            // hand here.
            if(i==0){
                titleView.setTextColor(getResources().getColor(R.color.colorMain));
            }
        }

        //绑定Tab切换事件
        TabLayout.OnTabSelectedListener listener=new TabLayout.OnTabSelectedListener() {
            // onTabSelected gives the tab text the main colour and onTabUnselected turns it back to
            // black, so the highlight follows the current tab.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // getCustomView is non-null here because every tab got one in the loop above.
                TextView titleView=(TextView)tab.getCustomView().findViewById(R.id.tab_text);
                titleView.setTextColor(getResources().getColor(R.color.colorMain));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView titleView=(TextView)tab.getCustomView().findViewById(R.id.tab_text);
                titleView.setTextColor(Color.BLACK);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabs.addOnTabSelectedListener(listener);
    }

    private void setupPager(ViewPager viewPager) {
        // Only the visible fragment is resumed; the other is held at started.
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        adapter.addFragment(new SearchGoodsFragment(goodsTabId,keyword));
        adapter.addFragment(new SearchNewsFragment(yueTabId,keyword));
        viewPager.setAdapter(adapter);
        // A limit of 2 covers both pages, so neither fragment's view is torn down when switching
        // tabs.
        viewPager.setOffscreenPageLimit(2);
    }
}
