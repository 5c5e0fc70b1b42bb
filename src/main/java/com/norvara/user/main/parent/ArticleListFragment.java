/*
 * Shows one category's articles in a pull-to-refresh list that loads from getArticleList page by
 * page into an ArticleAdapter. A refresh clears the list and reloads page 1. Load-more advances
 * the page only while the last response suggested there are more, and a failed request steps the
 * page back so the next attempt asks for the same page. Each callback that arrives while the
 * fragment is attached ends the pull indicator with setPullLoadMoreCompleted.
 */
package com.norvara.user.main.parent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norvara.user.R;
import com.norvara.user.common.PullLoadRecycler.PullLoadMoreRecyclerView;
import com.norvara.user.model.request.PageReqModel;
import com.norvara.user.model.response.ArticleResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

public class ArticleListFragment extends Fragment {

    private View rootView;
    private PullLoadMoreRecyclerView recyclerView;
    /**
     * The category id, sent as cate_id on every request.
     */
    private String cateId;
    /**
     * 1-based number of the most recently requested page.
     */
    private int page = 1;
    private ArticleAdapter adapter;
    /**
     * Set from each successful response; onLoadMore checks it before advancing page.
     */
    private boolean hasMore;

    public ArticleListFragment() {}

    /**
     * Used when building the category pages; the no-argument constructor above exists for
     * recreation by the fragment manager.
     */
    public ArticleListFragment(String cateId) {
        this.cateId = cateId;
        Bundle args = new Bundle();
        args.putString("cateId", cateId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // read back from the arguments, so a fragment the manager rebuilt has it too
        cateId = getArguments().getString("cateId");
        rootView = inflater.inflate(R.layout.fragment_parent_list, container, false);
        initRecycler();
        return rootView;
    }

    private void initRecycler() {
        recyclerView = (PullLoadMoreRecyclerView) rootView.findViewById(R.id.pullLoadMoreRecyclerView);
        recyclerView.setRefreshing(false);
        recyclerView.setGridLayout(1);
        adapter = new ArticleAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnPullLoadMoreListener(new LoadMoreListener());
        loadArticles();
    }

    private void loadArticles() {
        PageReqModel reqModel = new PageReqModel();
        reqModel.cate_id = cateId;
        reqModel.page = String.valueOf(page);
        reqModel.limit = "";
        ApiClient2 apiClient = new ApiClient2(getContext());
        apiClient.getArticleList(reqModel, new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {
                // Drops results that arrive after the fragment is detached, when its views and
                // context can no longer be used.
                if (!isAdded()) return;
                if (resModel != null) {
                    if (resModel.err == ResModel.ErrorCodeSuccess) {
                        ArticleResModel model = (ArticleResModel) resModel;
                        // A page of 20 or more items is taken to mean that another page exists;
                        // for example, 20 results allow load-more and 19 stop it.
                        hasMore = model.data.size() >= 20? true : false;
                        recyclerView.setHasMore(hasMore);
                        if (model.data.size() > 0) {
                            adapter.addArticles(model.data);
                        }
                    } else if (page > 1) {
                        // Undoes the increment made in onLoadMore so that the same page is
                        // requested next time; page never drops below 1.
                        page--;
                    }
                } else {
                    if (page > 1) {
                        page--;
                    }
                    Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                }
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    private void resetPage() {
        // Clears the adapter before the page is reset, so page 1 results are not appended after
        // stale items.
        adapter.clearArticles();
        page = 1;
    }

    class LoadMoreListener implements PullLoadMoreRecyclerView.OnPullLoadMoreListener {

        @Override
        public void onRefresh() {
            resetPage();
            loadArticles();
        }

        @Override
        public void onLoadMore() {
            if (hasMore) {
                page ++;
                loadArticles();
            } else {
                recyclerView.setHasMore(false);
            }
        }
    }
}
