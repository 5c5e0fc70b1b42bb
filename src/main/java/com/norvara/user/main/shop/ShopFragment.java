package com.norvara.user.main.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.example.library.AutoFlowLayout;
import com.example.library.FlowAdapter;
import com.google.android.material.tabs.TabLayout;
import com.norvara.user.R;
import com.norvara.user.base.BaseFragment;
import com.norvara.user.base.CommonButtonView;
import com.norvara.user.common.CommonH5Activity;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.common.DensityUtils;
import com.norvara.user.common.FragmentListAdapter;
import com.norvara.user.common.GlideImageLoader;
import com.norvara.user.common.SearchActivity;
import com.norvara.user.main.home.MessageActivity;
import com.norvara.user.model.UserGlobalData;
import com.norvara.user.model.response.CategoryModel;
import com.norvara.user.model.response.MsgCountResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.model.response.ShopHomeResModel;
import com.norvara.user.model.response.ShopTabResModel;
import com.norvara.user.model.response.TabModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shop home: banner, category grid, and one goods list per tab in a ViewPager inside a ScrollView,
 * with the pager height following the current tab's item count.
 */
public class ShopFragment extends BaseFragment {
    private View rootView;
    private View redDotView;
    private Banner banner;
    private ShopHomeResModel.ShopHomeModel shopHome;
    private List<TabModel> tabs;

    private String currentTabId;

    private int currentTabIndex;

    private BroadcastReceiver tabReceiver;
    private ViewPager viewPager;

    private int viewPagerHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shop,container,false);
        banner = rootView.findViewById(R.id.banner);
        redDotView = rootView.findViewById(R.id.redview);

        // Registered before any tab data loads, so counts broadcast by the goods lists are not
        // missed.
        registerTabReceiver();

        setupSearch();
        setupBanner();
        loadShopData();
        Button bnt = rootView.findViewById(R.id.msgbtn);
        bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MessageActivity.class);
                startActivity(intent);
            }
        });

        ScrollView scrollView = rootView.findViewById(R.id.scrollview);

        // The scroll listener needs API 23, so below that the next page is never requested from
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    Log.e("===", "-------------------" + scrollX + "---" + scrollY + "---" + oldScrollX + "---" + oldScrollY + "---");
                    // At the bottom, scrollY equals content height minus ScrollView height, e.g.
                    // 3000 - 1800 = 1200; the check is exact equality.
                    View contentView = ((ScrollView) v).getChildAt(0);
                    // 滚动到底部时加载当前标签的下一页
                    // viewPager stays null until the tabs have loaded.
                    if (scrollY == (contentView.getMeasuredHeight() - v.getMeasuredHeight()) && viewPager != null) {
                        // Pages are added in tab order, so currentTabIndex picks the current tab's
                        // goods list.
                        FragmentListAdapter adp = (FragmentListAdapter) viewPager.getAdapter();
                        GoodsListFragment frg = (GoodsListFragment)adp.getItem(currentTabIndex);
                        frg.loadNextPage();
                    }
                }
            });
        }

        return rootView;
    }

    private void setupCategories()
    {
        AutoFlowLayout alayout = rootView.findViewById(R.id.categoryparent);

        // More than five categories use two rows, otherwise one; columns are count over rows
        // rounded up, so 7 gives 2 rows of 4 and 5 gives 1 row of 5.
        int maxRow = shopHome.cate_list.size() > 5 ? 2 : 1;
        int count = shopHome.cate_list.size();
        int cc = count % maxRow;
        int rowSize = count / maxRow;
        if (cc !=0) {
            rowSize ++;
        }
        final int columnCount = rowSize;

        // Each row is 80 dp high, matching the cell height set below.
        alayout.getLayoutParams().height = DensityUtils.dpToPx(getContext(), maxRow * 80);
        alayout.removeAllViews();
        alayout.setAdapter(new FlowAdapter(shopHome.cate_list) {
            @Override
            public View getView(final int position) {
                final CategoryModel cate = shopHome.cate_list.get(position);

                final CommonButtonView button = new CommonButtonView(getContext(), null);
                button.setClickable(true);
                // The position is kept on the button so the touch handler reads the category it
                // was built for.
                button.state = position;
                button.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Opens the link on ACTION_UP only; returning false leaves the touch
                        // unconsumed, and an empty h5_link opens nothing.
                        if(motionEvent.getAction() == MotionEvent.ACTION_UP)
                        {
                            CategoryModel cate = shopHome.cate_list.get(button.state);
                            if(cate.h5_link.length() == 0) {
                                return false;
                            }
                            Intent intent = new Intent(getContext(), CommonH5Activity.class);
                            intent.putExtra("url", cate.h5_link);
                            getContext().startActivity(intent);
                        }
                        return false;
                    }
                });

                CommonUtils.loadImageSimple(getContext(), button.icon,true, cate.cate_img);
                button.titleView.setText(cate.cate_name);

                DisplayMetrics dm = CommonUtils.getDisplayMetrics(getActivity());
                int w = dm.widthPixels;

                // Cells share the screen width evenly, e.g. 1080 px over 4 columns gives 270 px
                // each.
                w = w / columnCount;

                int dph = DensityUtils.dpToPx(getContext(), 80);
                button.setLayoutParams(new LinearLayout.LayoutParams(w, dph));

                return button;
            }
        });
    }

    private void setupBanner()
    {
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        banner.setImageLoader(new GlideImageLoader());
        banner.setBannerAnimation(Transformer.Default);
        banner.isAutoPlay(true);
        banner.setDelayTime(2000);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int i) {
                // Looks up swiper_list by the index passed in, so images must be loaded in
                // swiper_list order; empty links are ignored.
                if(shopHome.swiper_list.get(i).link.length() == 0) return;
                Intent intent = new Intent(getContext(), CommonH5Activity.class);
                intent.putExtra("url", shopHome.swiper_list.get(i).link);
                getContext().startActivity(intent);
            }
        });
    }

    public void onShopDataLoaded()
    {
        // Image order must match swiper_list, since banner taps are mapped back by index.
        List<String> images = new ArrayList<>();
        for(int i =0;i < shopHome.swiper_list.size();++i)
        {
            images.add(shopHome.swiper_list.get(i).img);
        }

        banner.setImages(images);
        banner.start();
        setupCategories();
    }

    private void loadShopData()
    {
        // The home request and the tabs request run independently; the loading indicator only
        // waits for the home request.
        showLoading();
        ApiClient2 cli = new ApiClient2(getContext());
        cli.getShopHome(new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel res) {
                if (!isAdded()) return;
                hideLoading();
                // A null result gets a generic message; a non-zero err shows the server's msg.
                if(res == null)
                {
                    Toast toast = Toast.makeText(getContext(), "请求失败，请稍后重试...", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else
                {
                    if(res.err == ResModel.ErrorCodeSuccess) {
                        ShopHomeResModel rx = (ShopHomeResModel) res;
                        shopHome = rx.data;
                        onShopDataLoaded();
                    }
                    else{
                        Toast toast = Toast.makeText(getContext(), res.msg, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }
        });

        ApiClient2 tabCli = new ApiClient2(getContext());
        tabCli.getShopTabs(new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel res) {
                if (!isAdded()) return;
                // Tab failures are silent and leave the pager unset.
                if(res != null && res.err == ResModel.ErrorCodeSuccess) {
                    ShopTabResModel rx = (ShopTabResModel)res;
                    tabs = rx.data;
                    setupTabs();
                }
            }
        });
    }

    private void setupTabs()
    {
        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorMain));

        viewPager = rootView.findViewById(R.id.viewPager);
        // Remembered as the fallback height for a tab with no items.
        viewPagerHeight = viewPager.getHeight();

        setupViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);
        // More than four tabs scroll; up to four share the width.
        tabLayout.setTabMode(tabs.size() > 4 ? TabLayout.MODE_SCROLLABLE: TabLayout.MODE_FIXED);

        for(int i = 0; i < tabs.size(); ++i) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.parent_tab, null);
            TextView tabTv = view.findViewById(R.id.tab_text);
            tabTv.setText(tabs.get(i).tab_name);
            tabLayout.getTabAt(i).setCustomView(view);

            // The first tab starts as current and gets the main color.
            if(i == 0)
            {
                tabTv.setTextColor(getResources().getColor(R.color.colorMain));
                currentTabId = tabs.get(0).tab_id;
                currentTabIndex = 0;
            }

        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tabTv = tab.getCustomView().findViewById(R.id.tab_text);
                tabTv.setTextColor(getResources().getColor(R.color.colorMain));
                for(int i =0;i < tabs.size();++i)
                {
                    // The current tab is found by matching its text, so with duplicate names the
                    // first match wins.
                    if(tabs.get(i).tab_name.equals(tabTv.getText().toString()))
                    {
                        currentTabId = tabs.get(i).tab_id;
                        currentTabIndex = i;

                        // Resizes to the count last broadcast for that tab.
                        updateViewPagerHeight(tabs.get(i).count);

                        break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabTv = tab.getCustomView().findViewById(R.id.tab_text);
                tabTv.setTextColor(Color.BLACK);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
    }

    private void setupViewPager(ViewPager viewPager) {
        FragmentListAdapter adapter = new FragmentListAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // One goods list per tab in tab order, so a page index equals a tab index.
        for(int i =0;i < tabs.size();++i)
        {
            adapter.addFragment(new GoodsListFragment(tabs.get(i).tab_id));
        }

        viewPager.setAdapter(adapter);
        // Keeps every page alive, so each list loads its first page at once and broadcasts its
        // count.
        viewPager.setOffscreenPageLimit(tabs.size());
    }

    private void setupSearch()
    {
        SearchView sv = rootView.findViewById(R.id.searchview);

        CommonUtils.setRoundBackground(getContext(), sv, 15, getResources().getColor(R.color.colorBg));

        TextView tv = sv.findViewById(R.id.search_src_text);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(16.0f);
        tv.setHint("请输入商品/育儿知识");
        tv.setHintTextColor(Color.LTGRAY);

        // Tapping the search field only opens SearchActivity.
        sv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    private void registerTabReceiver()
    {
        IntentFilter filter = new IntentFilter("shopheightchanged");
        tabReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Sent by GoodsListFragment after each successful page; datacount is its running
                // total, and a missing count reads as 0.
                String tabId = intent.getStringExtra("tabid");
                int count = intent.getIntExtra("datacount", 0);

                for(int i = 0; i < tabs.size(); ++i)
                {
                    if (tabs.get(i).tab_id.equals(tabId)) {
                        tabs.get(i).count = count;
                        break;
                    }
                }

                // Only the current tab resizes the pager; other tabs just store their count.
                if(tabId.equals(currentTabId)) {
                    updateViewPagerHeight(count);
                }
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(tabReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(tabReceiver);
        super.onDestroyView();
    }

    private void updateViewPagerHeight(int count)
    {
        // Skips resizing once the fragment is detached.
        if(getActivity()== null) return;
        DisplayMetrics dm = CommonUtils.getDisplayMetrics(getActivity());
        // Cell width in dp is screen width minus three 10 dp gaps, halved; height adds 80 dp. A
        // 360 dp screen gives 165 and 245.
        int w = DensityUtils.pxToDp(getContext(), dm.widthPixels);
        w = (w - 10 * 3) / 2;

        int h = w + 80;

        // Two goods per row, rounded up; each row takes h + 1 dp, so 20 goods on that screen give
        // 10 × 246 = 2460 dp.
        int rowSize = count / 2;

        if (count %2 !=0) {
            rowSize ++;
        }

        // With no items the pager returns to its initial height.
        if(rowSize == 0)
        {
            viewPager.getLayoutParams().height = viewPagerHeight;
            viewPager.requestLayout();
            return;
        }
        viewPager.getLayoutParams().height =  rowSize * DensityUtils.dpToPx(getContext(), h + 1);
        viewPager.requestLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the unread count each time the fragment resumes.
        loadUnreadCount();
    }

    private void loadUnreadCount()
    {
        ApiClient2 cli = new ApiClient2(getContext());
        cli.getMsgCount(new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel res) {
                if(res != null && res.err == ResModel.ErrorCodeSuccess) {
                    MsgCountResModel rx = (MsgCountResModel)res;

                    // Stored globally; the red dot is hidden only when the total is 0.
                    UserGlobalData.getInstance().unreadMsgCount = rx.data.total;
                    redDotView.setVisibility(UserGlobalData.getInstance().unreadMsgCount == 0 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }
}
