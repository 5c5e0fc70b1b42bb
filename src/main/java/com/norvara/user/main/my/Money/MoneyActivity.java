/*
 * Wallet screen that lists the user's spending records for the month held by ConsumpAdapter, 20
 * per page, and offers a nav-bar button to WithdrawalActivity. loadConsumption, the pull listener
 * and the adapter's date-change callback share pageNo and hasMore. A refresh or a new month clears
 * the adapter and restarts at page 1. A local "paysuccessed" broadcast refetches user info and
 * rebinds the list, and a RESULT_OK result for request code 1 with finished=true closes the
 * screen. The empty-state tip is shown by giving it a height, not by changing its visibility.
 */
package com.norvara.user.main.my.Money;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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

/**
 * 账号余额
 */
public class MoneyActivity extends BaseActivity
{
    private PullLoadMoreRecyclerView recyclerView;
    /**
     * Besides the rows, the adapter holds the chosen month (adapter.month) and the loaded records
     * (adapter.items), and every load reads both.
     */
    private ConsumpAdapter adapter;
    /**
     * True when the last page returned at least 20 records.
     */
    private boolean hasMore;

    private BroadcastReceiver receiver;

    /**
     * 1-based page sent to the server. onLoadMore raises it, and a failed request lowers it back
     * so the same page is asked for next time.
     */
    private int pageNo = 1;

    private TextView tipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        getNavTitle().setText("钱包");
        initBackButton();

        getNavRight().setText("提现");
        getNavRight().setTextColor(Color.BLACK);
        getNavRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoneyActivity.this, WithdrawalActivity.class);
                startActivity(intent);
            }
        });

        tipsView = findViewById(R.id.tips);

        registerPaySuccessReceiver();
        initRecycler();
    }
    private void registerPaySuccessReceiver()
    {
        IntentFilter filter=new IntentFilter("paysuccessed");
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The filter admits only this action, so the check matches every intent that gets
                // here.
                if(action.equals("paysuccessed"))
                {
                    loadBalance();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This matches the result CouponActivity sets: RESULT_OK with finished=true. Other request
        // codes, cancelled results or finished=false leave this screen open.
        if(requestCode == 1 && resultCode == RESULT_OK)
        {
            boolean isFinished = data.getBooleanExtra("finished", false);
            if(isFinished){
                finish();
            }
        }
    }
    private void loadBalance()
    {
        ApiClient2 apiClient2 = new ApiClient2(this);
        // On success the response body is not read here. The adapter is only told to rebind its
        // rows, which refreshes whatever they display.
        apiClient2.getUserInfo(new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {
                if(resModel != null)
                {
                    if(resModel.err ==ResModel.ErrorCodeSuccess)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
    private void initRecycler()
    {
        recyclerView = findViewById(R.id.pullLoadMoreRecyclerView);
        recyclerView.setRefreshing(false);
        recyclerView.setGridLayout(1);

        adapter = new ConsumpAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnPullLoadMoreListener(new MoneyPullListener());
        adapter.setDateChangeListener(new ConsumpAdapter.DateChangeListener() {
            @Override
            public void onDateChanged() {
                // A new month restarts paging: reset to page 1, drop the old month's rows, then
                // fetch page 1 for adapter.month.
                pageNo = 1;
                adapter.clear();
                loadConsumption(adapter.month);
            }
        });

        // Initial load for whatever month the adapter starts with.
        loadConsumption(adapter.month);
    }
    private void loadConsumption(String date)
    {
        // The full-screen loader appears only when the list is empty. First load, refresh and
        // month change all clear the adapter first, so they show it; load-more keeps the rows and
        // skips it.
        if(adapter.items.size() == 0) {
            showLoading();
        }
        PageReqModel model = new PageReqModel();
        model.page = String.valueOf(this.pageNo);
        model.limit = "20";
        model.date = date;
        // Fixed log type sent to the consumption endpoint, so only records of that type are
        // requested.
        model.log_type = "xf";

        ApiClient2 client2 = new ApiClient2(this);
        client2.getConsumptionList(model, new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {

                if (resModel != null) {
                    if (resModel.err == ResModel.ErrorCodeSuccess) {
                        ConsumpResModel resModel1 = (ConsumpResModel)resModel;
                        // Same paging rule as the coupon list. For example, 20 rows on page 1
                        // allow a request for page 2, and 7 rows end paging.
                        hasMore = resModel1.data.size() >= 20;
                        recyclerView.setHasMore(hasMore);

                        if(resModel1.data.size() > 0) {
                            adapter.addItems(resModel1.data);
                        }

                        if(adapter.items.size() == 0)
                        {
                            DisplayMetrics metrics = CommonUtils.getDisplayMetrics(MoneyActivity.this);
                            // The tip fills the screen height minus 300dp. For example, a
                            // 2000px-tall screen at density 3 gives 2000 - 900 = 1100px.
                            tipsView.getLayoutParams().height = metrics.heightPixels - DensityUtils.dpToPx(MoneyActivity.this, 300);
                        }
                        else {
                            tipsView.getLayoutParams().height = 0;
                        }

                        // Setting layoutParams.height alone does not re-measure the view, so a new
                        // layout pass is requested here.
                        tipsView.requestLayout();
                    }
                    else{
                        Toast.makeText(MoneyActivity.this, resModel.msg, Toast.LENGTH_SHORT).show();
                        // A failed load-more gives its page back, so the next one asks for it again.
                        if(pageNo > 1) {
                            pageNo--;
                        }
                    }
                }
                else{
                    Toast.makeText(MoneyActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                    if(pageNo > 1) {
                        pageNo--;
                    }
                }
                // Both run after every outcome, so neither the pull spinner nor the loader stays
                // up.
                recyclerView.setPullLoadMoreCompleted();
                hideLoading();
            }
        });
    }

    private void resetPaging()
    {
        adapter.clear();
        pageNo = 1;
    }

    class MoneyPullListener implements PullLoadMoreRecyclerView.OnPullLoadMoreListener
    {
        @Override
        public void onRefresh() {
            resetPaging();
            loadConsumption(adapter.month);
        }
        @Override
        public void onLoadMore() {
            // Without a full last page, no request is made and pageNo stays where it is.
            if(hasMore) {
                pageNo++;
                loadConsumption(adapter.month);
            }
            else{
                recyclerView.setHasMore(false);
            }
        }
    }
}
