/*
 * Lists the user's recharge records in pages of 20 in a pull-to-refresh list backed by
 * RechargeAdapter. loadRecharges requests the current page and appends the result. onLoadMore
 * moves to the next page only while the last page was full, and onRefresh empties the adapter and
 * starts again from page 1. A tips view is shown when a successful load leaves the list empty.
 */
package com.norvara.user.main.my.Money;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.PullLoadRecycler.PullLoadMoreRecyclerView;
import com.norvara.user.model.request.PageReqModel;
import com.norvara.user.model.response.RechargePageResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

public class RechargeListActivity extends BaseActivity {

    private PullLoadMoreRecyclerView recyclerView;
    private RechargeAdapter adapter;
    private TextView tipsView;
    /**
     * A one-based page number sent with each request; it moves back one step when a later page
     * fails.
     */
    private int page = 1;
    private boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_list);
        getNavTitle().setText("充值记录");
        initBackButton();
        tipsView = (TextView) findViewById(R.id.tips);
        setupRecycler();
    }

    private void setupRecycler() {
        recyclerView = findViewById(R.id.pullLoadMoreRecyclerView);
        recyclerView.setRefreshing(false);
        recyclerView.setGridLayout(1);
        adapter = new RechargeAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnPullLoadMoreListener(new PullRefreshListener());
        loadRecharges();
    }

    private void loadRecharges() {
        showLoading();
        PageReqModel reqModel = new PageReqModel();
        reqModel.page = page + "";
        reqModel.limit = "20";

        new ApiClient2(RechargeListActivity.this).getRecharges(reqModel, new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {
                hideLoading();
                if (resModel != null) {
                    if (resModel.err == ResModel.ErrorCodeSuccess) {
                        RechargePageResModel resp = (RechargePageResModel) resModel;
                        // A full page of 20 means more may follow: 20 rows set hasMore and 7 rows
                        // clear it, so a last page of exactly 20 leads to one more request that
                        // can come back empty.
                        hasMore = resp.data.size() >= 20;
                        recyclerView.setHasMore(hasMore);
                        if (resp.data.size() > 0) {
                            adapter.addRecharges(resp.data);
                        }
                        // After a failed request the tips view keeps its previous state.
                        tipsView.setVisibility(adapter.recharges.size() == 0 ? View.VISIBLE : View.GONE);
                    } else {
                        Toast.makeText(RechargeListActivity.this, resModel.msg, Toast.LENGTH_SHORT).show();
                        // A failed load-more gives its page back, so the next one asks for it again.
                        if (page > 1) {
                            page--;
                        }
                    }

                } else {
                    Toast.makeText(RechargeListActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                    // Page 1 is never rolled back, so a failed first load or refresh asks for page
                    // 1 again.
                    if (page > 1) {
                        page--;
                    }
                }

                // Runs on every path, so the pull or load-more indicator always stops.
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    /**
     * The adapter is emptied before the reload, so the rows disappear while page 1 is fetched.
     */
    private void resetList() {
        adapter.clearRecharges();
        page = 1;
    }


    class PullRefreshListener implements PullLoadMoreRecyclerView.OnPullLoadMoreListener {
        @Override
        public void onRefresh() {
            resetList();
            loadRecharges();
        }

        @Override
        public void onLoadMore() {
            if (hasMore) {
                page++;
                loadRecharges();
            } else {
                recyclerView.setHasMore(false);
            }
        }
    }
}
