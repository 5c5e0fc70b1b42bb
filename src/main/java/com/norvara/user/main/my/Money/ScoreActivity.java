/*
 * Lists point records for one month in pages of 20, fetched through getConsumptionList with
 * log_type "jf" and the month held in PointsRecordAdapter's date. setupRecycler runs the first
 * load. Pull to refresh and a month change both empty the adapter and restart at page 1, and
 * load-more moves to the next page only while the last page was full. After each successful load,
 * a tips view is sized to fill the screen when the list is empty and set to zero height otherwise.
 */
package com.norvara.user.main.my.Money;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.common.DensityUtils;
import com.norvara.user.common.PullLoadRecycler.PullLoadMoreRecyclerView;
import com.norvara.user.model.request.PageReqModel;
import com.norvara.user.model.response.ConsumpResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

public class ScoreActivity extends BaseActivity {

    private PullLoadMoreRecyclerView recyclerView;
    private int page = 1;
    private boolean hasMore;
    private TextView tipsView;
    private PointsRecordAdapter scoreAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        getNavTitle().setText("积分记录");
        initBackButton();
        tipsView = (TextView) findViewById(R.id.tips);
        setupRecycler();
    }

    private void setupRecycler() {
        recyclerView = findViewById(R.id.pullLoadMoreRecyclerView);
        recyclerView.setRefreshing(false);
        recyclerView.setGridLayout(1);
        scoreAdapter = new PointsRecordAdapter();
        recyclerView.setAdapter(scoreAdapter);
        recyclerView.setOnPullLoadMoreListener(new PullRefreshListener());
        scoreAdapter.setDateListener(new PointsRecordAdapter.OnDateChangedListener() {
            @Override
            public void onDateChanged() {
                // Page is reset before the reload, so the new month is fetched from its first page
                // and not from the page the old month had reached.
                page = 1;
                scoreAdapter.clearRecords();
                loadScores();
            }
        });
        loadScores();
    }

    private void loadScores() {
        // The loading overlay appears only when the list is empty, so a load-more below existing
        // rows runs without it; hideLoading still runs on every path.
        if (scoreAdapter.records.size() == 0) {
            showLoading();
        }
        PageReqModel reqModel = new PageReqModel();
        reqModel.page = page + "";
        reqModel.limit = "20";
        // The month filter is read from the adapter at the moment the request is built.
        reqModel.date = scoreAdapter.date;
        reqModel.log_type = "jf";
        new ApiClient2(ScoreActivity.this).getConsumptionList(reqModel, new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {
                if (resModel != null) {
                    if (resModel.err == ResModel.ErrorCodeSuccess) {
                        ConsumpResModel resp = (ConsumpResModel) resModel;
                        // 20 or more results set hasMore; fewer clear it.
                        hasMore = resp.data.size() >= 20;
                        recyclerView.setHasMore(hasMore);
                        if (resp.data.size() > 0) {
                            scoreAdapter.addRecords(resp.data);
                        }

                        // With no records the tips view fills the screen below the title bar
                        if (scoreAdapter.records.size() == 0) {
                            DisplayMetrics displayMetrics = CommonUtils.getDisplayMetrics(ScoreActivity.this);
                            tipsView.getLayoutParams().height = displayMetrics.heightPixels - DensityUtils.dpToPx(ScoreActivity.this, 50.0F);
                        } else {
                            // Height 0 hides the tips view without changing its visibility; the
                            // requestLayout below applies either height, since only the layout
                            // params were edited.
                            tipsView.getLayoutParams().height = 0;
                        }
                        tipsView.requestLayout();
                    } else {
                        Toast.makeText(ScoreActivity.this, resModel.msg, Toast.LENGTH_SHORT).show();
                        // A failed load-more gives its page back, so the next one asks for it again.
                        if (page > 1) {
                            page--;
                        }
                    }
                } else {
                    Toast.makeText(ScoreActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                    // Page 1 stays as it is, so a failed first load asks for page 1 again.
                    if (page > 1) {
                        page--;
                    }
                }

                // Stops the pull or load-more indicator before the overlay is hidden, on success
                // and failure alike.
                recyclerView.setPullLoadMoreCompleted();
                hideLoading();
            }
        });
    }

    private void resetList() {
        scoreAdapter.clearRecords();
        page = 1;
    }


    class PullRefreshListener implements PullLoadMoreRecyclerView.OnPullLoadMoreListener {
        @Override
        public void onRefresh() {
            resetList();
            loadScores();
        }

        @Override
        public void onLoadMore() {
            if (hasMore) {
                page++;
                loadScores();
            } else {
                recyclerView.setHasMore(false);
            }
        }
    }
}
