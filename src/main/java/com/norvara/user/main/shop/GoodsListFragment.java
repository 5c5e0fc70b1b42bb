package com.norvara.user.main.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvara.user.R;
import com.norvara.user.common.PullLoadRecycler.PullLoadMoreRecyclerView;
import com.norvara.user.model.request.PageReqModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.model.response.ShopGoodsResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

/**
 * Goods list for one shop tab, paged 20 at a time starting at page 1.
 */
public class GoodsListFragment extends Fragment {
    private View rootView;
    private PullLoadMoreRecyclerView listView;

    private String tabId;
    private int page = 1;
    public ShopGoodsAdapter goodsAdapter;
    private boolean hasMore;

    public GoodsListFragment() {}

    public GoodsListFragment(String tabId)
    {
        this.tabId = tabId;
        Bundle args = new Bundle();
        args.putString("tabId", tabId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // read back from the arguments, so a fragment the manager rebuilt has it too
        tabId = getArguments().getString("tabId");
        rootView = inflater.inflate(R.layout.fragment_shop_other,container,false);

        initViews();
        return rootView;
    }

    public void initViews() {
        listView = (PullLoadMoreRecyclerView)rootView.findViewById(R.id.pullLoadMoreRecyclerView);
        // Nested scrolling is off, so the outer ScrollView in ShopFragment scrolls and calls
        // loadNextPage at its bottom.
        listView.getRecyclerView().setNestedScrollingEnabled(false);
        // Two columns, matching the two-per-row height math in ShopFragment.
        listView.setGridLayout(2);

        goodsAdapter = new ShopGoodsAdapter(getActivity());
        listView.setAdapter(goodsAdapter);

        loadGoods();
    }

    /**
     * Sends the running total of loaded goods, not the page size, so ShopFragment can size the
     * pager for this tab.
     */
    private void notifyTabCount()
    {
        Intent intent = new Intent("shopheightchanged");
        intent.putExtra("tabid", tabId);
        intent.putExtra("datacount", goodsAdapter.goods.size());
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private void loadGoods()
    {
        PageReqModel entity = new PageReqModel();
        entity.tab_id = tabId;
        entity.page = String.valueOf(page);
        entity.limit = "20";

        ApiClient2 cli = new ApiClient2(getContext());
        cli.getShopGoods(entity, new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel res) {
                if (!isAdded()) return;
                // A non-zero err is silent; only a null result shows a toast. A failed next page
                // steps the page back, so it is asked for again.
                if(res != null) {
                    if (res.err == ResModel.ErrorCodeSuccess) {
                        ShopGoodsResModel rx = (ShopGoodsResModel) res;
                        // A full page of 20 means more may follow; if the last page holds exactly
                        // 20, the next request comes back empty and turns hasMore off.
                        hasMore = rx.data.size() < 20 ? false : true;
                        listView.setHasMore(hasMore);

                        if (rx.data.size() > 0) {
                            goodsAdapter.addGoods(rx.data);
                        }

                        notifyTabCount();
                    } else if (page > 1) {
                        page -= 1;
                    }
                } else {
                    if (page > 1) {
                        page -= 1;
                    }
                    Toast toast = Toast.makeText(getContext(), "请求失败，请稍后重试...", Toast.LENGTH_SHORT);
                    toast.show();
                }

                // Always called so the pull-to-load indicator stops, even on failure.
                listView.setPullLoadMoreCompleted();
            }
        });
    }

    public void loadNextPage()
    {
        if(hasMore) {
            page += 1;
            loadGoods();
        }else {
            listView.setHasMore(false);
        }
    }
}
