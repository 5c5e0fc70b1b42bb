/*
 * Shows the user's coupons in a single-column pull-to-refresh list, loading 20 per page through
 * ApiClient2.getCouponList into a CouponAdapter. loadCoupons and the pull listener share pageNo
 * and hasMore. A refresh clears the adapter and restarts at page 1, while load-more moves to the
 * next page only if the last page came back full. A local "gotousercoupon" broadcast closes the
 * screen with a RESULT_OK result whose "finished" extra is true, so the activity that started it
 * can close as well.
 */
package com.norvara.user.main.my.Money;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.PullLoadRecycler.PullLoadMoreRecyclerView;
import com.norvara.user.model.request.PageReqModel;
import com.norvara.user.model.response.CouponResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

public class CouponActivity extends BaseActivity
{

    private PullLoadMoreRecyclerView recyclerView;
    private CouponAdapter adapter;
    private TextView tipsView;

    /**
     * Kept in a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private BroadcastReceiver receiver;

    /**
     * 1-based page number sent to the server. onLoadMore raises it before a request, and a failed
     * request lowers it again.
     */
    private int pageNo = 1;
    /**
     * True when the last page held at least 20 coupons, which is taken as a sign that another page
     * may follow.
     */
    private boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        tipsView = findViewById(R.id.tips);
        getNavTitle().setText("优惠券");
        initBackButton();

        registerCouponReceiver();
        initRecycler();
    }
    private void registerCouponReceiver()
    {
        IntentFilter filter=new IntentFilter("gotousercoupon");
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The result goes to whichever activity started this one for a result, and the
                // extra tells it to finish too.
                Intent intent1 = new Intent();
                intent1.putExtra("finished", true);
                CouponActivity.this.setResult(RESULT_OK, intent1);
                finish();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
    private void  initRecycler()
    {
        recyclerView = findViewById(R.id.pullLoadMoreRecyclerView);
        recyclerView.setRefreshing(false);
        recyclerView.setGridLayout(1);

        adapter = new CouponAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnPullLoadMoreListener(new CouponPullListener());

        // First load; pageNo is still 1 here.
        loadCoupons();
    }
    private void loadCoupons()
    {
        PageReqModel model = new PageReqModel();
        model.page = String.valueOf(this.pageNo);
        model.limit = "20";

        ApiClient2 client2 = new ApiClient2(this);
        client2.getCouponList(model, new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {

                if (resModel != null) {
                    if (resModel.err == ResModel.ErrorCodeSuccess) {
                        CouponResModel resModel1 = (CouponResModel)resModel;
                        // A page with exactly 20 items still sets hasMore, so one more request is
                        // made. For example, 40 coupons give two full pages, then page 3 returns 0
                        // items and hasMore becomes false.
                        hasMore = resModel1.data.list.size() >= 20;
                        recyclerView.setHasMore(hasMore);

                        if(resModel1.data.list.size() > 0) {
                            adapter.addCoupons(resModel1.data.list);
                        }

                        // The empty tip depends on the adapter's total, not on this page. An empty
                        // page after full ones keeps the tip hidden.
                        tipsView.setVisibility(adapter.coupons.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                    else if(pageNo > 1) {
                        // A failed load-more gives its page back, so the next one asks for it again.
                        pageNo--;
                    }
                }
                else{
                    Toast.makeText(CouponActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                    if(pageNo > 1) {
                        pageNo--;
                    }
                }
                // Runs after every outcome, so the refresh or load-more spinner always stops.
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }
    private void resetPaging()
    {
        // Clearing before the request leaves the list empty while page 1 reloads.
        adapter.clear();
        pageNo = 1;
    }

    class CouponPullListener implements PullLoadMoreRecyclerView.OnPullLoadMoreListener
    {
        @Override
        public void onRefresh() {
            resetPaging();
            loadCoupons();
        }
        @Override
        public void onLoadMore() {
            // With no further page expected, no request is sent and pageNo stays unchanged; the
            // view is only told again that nothing is left.
            if(hasMore) {
                pageNo++;
                loadCoupons();
            }
            else{
                recyclerView.setHasMore(false);
            }
        }
    }
}
