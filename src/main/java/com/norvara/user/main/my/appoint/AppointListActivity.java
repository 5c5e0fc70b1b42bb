/*
 * Shows the user's appointment records with pull-to-refresh and load-more paging, 20 records per
 * request. page and hasMore are the shared paging state. Refresh resets page to 1 and empties the
 * adapter before loading, while load-more moves to the next page only when hasMore is set. Each
 * response appends its records to AppointAdapter, updates the empty-state tip and ends the pull
 * indicator.
 */
package com.norvara.user.main.my.appoint;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.PullLoadRecycler.PullLoadMoreRecyclerView;
import com.norvara.user.model.request.PageReqModel;
import com.norvara.user.model.response.AppointRecordsResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

public class AppointListActivity extends BaseActivity {

    private TextView tipsView;
    private PullLoadMoreRecyclerView recyclerView;
    private AppointAdapter adapter;
    /**
     * True when the last successful page was full, meaning more records may exist.
     */
    private boolean hasMore;
    /**
     * One-based number of the page most recently requested.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_list);

        getNavTitle().setText("预约挂号");
        initBackButton();

        tipsView = (TextView) findViewById(R.id.tips);

        initViews();
    }

    private void initViews() {
        recyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.pullLoadMoreRecyclerView);
        // Starts without a refresh spinner; the first load shows the loading indicator from
        // loadRecords instead.
        recyclerView.setRefreshing(false);
        recyclerView.setGridLayout(1);

        adapter = new AppointAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.setOnPullLoadMoreListener(new PullRefreshListener());

        // The first page loads as soon as the list is set up.
        loadRecords();
    }

    private void loadRecords() {
        showLoading();

        PageReqModel request = new PageReqModel();
        request.page = String.valueOf(page);
        // This limit of 20 must match the size check in the callback.
        request.limit = "20";

        new ApiClient2(this).fetchAppointRecords(request, new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel response) {
                hideLoading();

                if (response != null) {
                    if (response.err == ResModel.ErrorCodeSuccess) {
                        AppointRecordsResModel records = (AppointRecordsResModel)response;
                        // A full page of 20 means there may be more, while 13 records, for
                        // example, mark the last page. A final page of exactly 20 leads to one
                        // more request, which returns fewer.
                        hasMore = records.data.size() >= 20;
                        recyclerView.setHasMore(hasMore);
                        if (records.data.size() > 0) {
                            adapter.addRecords(records.data);
                        }

                        // The tip depends on all loaded records, so an empty later page does not
                        // bring it back once records are shown.
                        tipsView.setVisibility(adapter.records.size() == 0 ? View.VISIBLE : View.GONE);
                    } else {
                        // A failed load-more asks for the same page again next time.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(AppointListActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (page > 1) {
                        page--;
                    }
                    Toast.makeText(AppointListActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                }

                // Runs on every outcome, so the refresh or load-more indicator always stops.
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    private void resetRecords() {
        adapter.clearRecords();
        page = 1;
    }

    class PullRefreshListener implements PullLoadMoreRecyclerView.OnPullLoadMoreListener {

        @Override
        public void onRefresh() {
            // Clearing first makes page 1 replace the list instead of being appended to it.
            resetRecords();
            loadRecords();
        }

        @Override
        public void onLoadMore() {
            // The page advances only when the last response was full, and steps back if it fails.
            if (hasMore) {
                page++;
                loadRecords();
            } else {
                // Restates the no-more state to the list without sending any request.
                recyclerView.setHasMore(false);
            }
        }

    }
}
