/*
 * Shows a paged message list with a header block: onCreate sets the title and back button and
 * calls initView, which wires pull-to-refresh and load-more and makes the first load. Each
 * loadData call sends two requests, one for the current page of messages and one for the header,
 * and each reply hides the loading view and ends the pull state on its own. page and hasMore are
 * the state shared between the listener and the callbacks.
 */
package com.norvara.user.main.home;

import android.os.Bundle;
import android.widget.Toast;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.PullLoadRecycler.PullLoadMoreRecyclerView;
import com.norvara.user.model.request.PageReqModel;
import com.norvara.user.model.response.MsgResModel;
import com.norvara.user.model.response.MsgTopResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient.ApiCallback;
import com.norvara.user.network.ApiClient2;

public class MessageActivity extends BaseActivity {

    private PullLoadMoreRecyclerView recyclerView;
    private MessageAdapter adapter;

    /**
     * Set from the last successful page: a full page of 20 means there may be more.
     */
    private boolean hasMore;

    /**
     * Page number sent with each request, starting at 1; load-more increments it before loading
     * and a failed load steps it back.
     */
    private int page=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        getNavTitle().setText("消息列表");
        initBackButton();
        initView();
    }

    private void initView(){
        this.recyclerView = findViewById(R.id.pullLoadMoreRecyclerView);
        this.recyclerView.setRefreshing(false);
        this.recyclerView.setGridLayout(1);
        this.adapter=new MessageAdapter();
        this.recyclerView.setAdapter(this.adapter);

        this.recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Refresh empties the list and restarts from page 1; the header is fetched again
                // too.
                adapter.clearMessages();
                page = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // With no more pages no request is sent; the view is only told to stop offering
                // load-more.
                if(hasMore){
                    page++;
                    loadData();
                }else{
                    recyclerView.setHasMore(false);
                }
            }
        });

        loadData();
    }

    private void loadData(){
        showLoading();
        PageReqModel model=new PageReqModel();
        model.page=String.valueOf(page);
        // The page size of 20 must match the size>=20 check in the reply handler.
        model.limit="20";
        new ApiClient2(this).getMessageList(model, new ApiCallback() {
            @Override
            public void onResult(ResModel model) {
                hideLoading();
                // Only a null reply shows the retry message; a non-zero err leaves the list as it
                // was, with no message. A failed load-more steps the page back, so it is asked for
                // again.
                if(model!=null){
                    if(model.err==ResModel.ErrorCodeSuccess){
                        MsgResModel resModel=(MsgResModel)model;

                        // E.g. 20 items give hasMore true; 13 give false, and the next pull-up
                        // sends no request.
                        hasMore = resModel.data.list.size()>=20;
                        recyclerView.setHasMore(hasMore);

                        if(resModel.data.list.size()>0){
                            adapter.addMessages(resModel.data.list);
                        }
                    }else if(page>1){
                        page--;
                    }
                }else{
                    if(page>1){
                        page--;
                    }
                    Toast.makeText(MessageActivity.this,"请求失败，请稍后重试...",Toast.LENGTH_SHORT).show();
                }
                recyclerView.setPullLoadMoreCompleted();
            }
        });

        new ApiClient2(this).getMessageTop(new ApiCallback() {
            @Override
            public void onResult(ResModel model) {
                hideLoading();
                if(model!=null){
                    if(model.err==ResModel.ErrorCodeSuccess){
                        MsgTopResModel resModel=(MsgTopResModel)model;
                        // The header is replaced whole and the full list redrawn.
                        adapter.header=resModel.data;
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    Toast.makeText(MessageActivity.this,"请求失败，请稍后重试...",Toast.LENGTH_SHORT).show();
                }
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }
}
