/*
 * Lists the user's visit records 20 at a time in a list with pull-to-refresh and load-more. page
 * is shared state: onRefresh resets it to 1 and clears the adapter before fetching, onLoadMore
 * increments it only while hasMore is true, and a failed fetch of a later page steps it back.
 * hasMore becomes true only when the last response held at least 20 items.
 */
package com.norvara.user.main.my.medical;

import android.os.Bundle;
import android.widget.Toast;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.PullLoadRecycler.PullLoadMoreRecyclerView;
import com.norvara.user.model.request.PageReqModel;
import com.norvara.user.model.response.MedicalPageResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

public class MedicalListActivity extends BaseActivity {
    private MedicalAdapter adapter;
    /**
     * False until the first page arrives, so a load-more before then only tells the list there is
     * nothing more.
     */
    private boolean hasMore;
    private PullLoadMoreRecyclerView listView;
    /**
     * 1-based page index sent with each request.
     */
    private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_list);
        getNavTitle().setText("就诊记录");
        initBackButton();
        initList();

    }

    private void initList(){
        listView = (PullLoadMoreRecyclerView)findViewById(R.id.pullLoadMoreRecyclerView);
        listView.setRefreshing(false);
        listView.setGridLayout(1);

        adapter = new MedicalAdapter();
        listView.setAdapter(adapter);

        listView.setOnPullLoadMoreListener(new PullLoadListener());

        // The first page is requested as soon as the list is set up.
        loadPage();
    }

    class PullLoadListener implements PullLoadMoreRecyclerView.OnPullLoadMoreListener {

        public PullLoadListener(){

        }

        @Override
        public void onRefresh() {
            // reload must run first so that page 1 is requested and its rows replace the old list
            // instead of extending it.
            reload();
            loadPage();
        }

        @Override
        public void onLoadMore() {
            // page only advances when the previous response was a full page, and steps back if it fails.
            if (hasMore) {
                page++;
                loadPage();
            }else{
                listView.setHasMore(false);
            }
        }
    }

    private void loadPage(){
        showLoading();

        PageReqModel reqModel = new PageReqModel();

        reqModel.page = String.valueOf(page);
        // Must agree with the 20 used to compute hasMore below; changing one without the other
        // breaks paging.
        reqModel.limit = "20";
        new ApiClient2(this).requestPage(reqModel, new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {
                hideLoading();

                if (resModel != null){
                    if (resModel.err == ResModel.ErrorCodeSuccess){
                        MedicalPageResModel rsp = (MedicalPageResModel)resModel;
                        // A short page ends paging: 20 items keeps hasMore true, while 7 sets it
                        // false. A final page of exactly 20 leads to one more request that comes
                        // back empty.
                        hasMore = rsp.data.size() < 20 ? false : true;

                        listView.setHasMore(hasMore);
                        // Empty pages skip the adapter, avoiding a needless full rebind.
                        if (rsp.data.size() > 0){
                            adapter.addItems(rsp.data);
                        }
                    }else{
                        // A failed load-more asks for the same page again next time.
                        if (page > 1){
                            page--;
                        }
                        Toast.makeText(MedicalListActivity.this,resModel.msg, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    if (page > 1){
                        page--;
                    }
                    Toast.makeText(MedicalListActivity.this,"请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                }

                // Runs on every outcome, so the refresh or load-more indicator stops whether the
                // request succeeded or not.
                listView.setPullLoadMoreCompleted();
            }
        });
    }

    private void reload(){
        adapter.clearItems();
        page = 1;
    }
}
