/*
 * Loads search results page by page into a grid and opens a tapped result's link in the in-app web
 * page. The tab id and keyword travel in the arguments Bundle; page and hasMore are the paging
 * state that the pull listener and loadResults share, and results is the single list the adapter
 * reads. initRecycler wires the refresh and load-more callbacks and starts the first load; each
 * answer appends to results and decides whether loading more is allowed. getColumnCount,
 * createItemHolder, bindItem and getItemLink are the hooks a subclass overrides to change the
 * columns, cells and link.
 */
package com.norvara.user.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.base.BaseFragment;
import com.norvara.user.common.CommonH5Activity;
import com.norvara.user.common.PullLoadRecycler.PullLoadMoreRecyclerView;
import com.norvara.user.main.shop.ShopItemViewHolder;
import com.norvara.user.model.request.PageReqModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.model.response.SearchResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods tab of the search results: results for keyword in tab tabId, 20 a page from page 1, in two
 * columns. SearchNewsFragment reuses the paging and changes only the cells and the link.
 */
public class SearchGoodsFragment extends BaseFragment {

    private View rootView;
    private PullLoadMoreRecyclerView recyclerView;
    private ResultAdapter adapter;

    private String tabId;
    private String keyword;
    /**
     * Number of the page last asked for; loadResults sends it, load-more raises it first, and a
     * failure lowers it back.
     */
    private int page = 1;
    /**
     * Set from the size of the last page received; onLoadMore asks for the next page only while it
     * is true.
     */
    private boolean hasMore;

    private List<SearchResModel.ArticleOrGoodsModel> results = new ArrayList<>();

    public SearchGoodsFragment() {}

    public SearchGoodsFragment(String tabId, String keyword) {
        this.tabId = tabId;
        this.keyword = keyword;
        Bundle args = new Bundle();
        args.putString("tabId", tabId);
        args.putString("keyword", keyword);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // read back from the arguments, so a fragment the manager rebuilt has them too
        tabId = getArguments().getString("tabId");
        keyword = getArguments().getString("keyword");
        rootView = inflater.inflate(R.layout.search_list_fragment, container, false);
        initRecycler();
        return rootView;
    }

    private void initRecycler() {
        recyclerView = rootView.findViewById(R.id.pullLoadMoreRecyclerView);
        recyclerView.setRefreshing(false);
        // Called through the hook, so a subclass's column count already applies here.
        recyclerView.setGridLayout(getColumnCount());
        adapter = new ResultAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // The list is emptied at once and paging restarts at page 1; the answer then fills
                // it from scratch.
                results.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadResults();
            }

            @Override
            public void onLoadMore() {
                if (hasMore) {
                    page++;
                    loadResults();
                } else {
                    recyclerView.setHasMore(false);
                }
            }
        });

        loadResults();
    }

    private void loadResults() {
        PageReqModel req = new PageReqModel();
        req.keyword = keyword;
        req.tab_id = tabId;
        req.page = String.valueOf(page);
        // Must match the threshold of 20 below.
        req.limit = "20";

        new ApiClient2(getContext()).getSearchResult(req, new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel model) {
                // The answer can arrive after the fragment is detached, when getContext gives no
                // context for the toast, so the whole callback is skipped.
                if (!isAdded()) return;
                if (model != null) {
                    if (model.err == ResModel.ErrorCodeSuccess) {
                        SearchResModel res = (SearchResModel) model;
                        List<SearchResModel.ArticleOrGoodsModel> list = res.data.list;
                        // A missing list counts as an empty page, so hasMore becomes false and
                        // nothing is added.
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // A full page means more may follow.
                        hasMore = list.size() >= 20;
                        // With 45 matches, pages 1 and 2 bring 20 each and keep hasMore true; page
                        // 3 brings 5, so hasMore turns false and further load-more requests are
                        // not sent.
                        recyclerView.setHasMore(hasMore);

                        if (list.size() > 0) {
                            results.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A failed next page steps the page back, so it is asked for again.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(getContext(), model.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (page > 1) {
                        page--;
                    }
                    Toast.makeText(getContext(), "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                }
                // Ends the refresh or load-more indicator on every path that got this far, success
                // or failure.
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    protected int getColumnCount() {
        return 2;
    }

    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_list_item, parent, false);
        return new ShopItemViewHolder(v, getContext());
    }

    protected void bindItem(RecyclerView.ViewHolder holder, SearchResModel.ArticleOrGoodsModel item) {
        ((ShopItemViewHolder) holder).bindArticle(item);
    }

    protected String getItemLink(SearchResModel.ArticleOrGoodsModel item) {
        return item.link;
    }

    class ResultAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder = createItemHolder(parent);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, since the row's position changes as results are added;
                    // NO_POSITION means the holder has no current row.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    // An empty link opens nothing.
                    String link = getItemLink(results.get(position));
                    if (link == null || link.length() == 0) return;
                    Intent intent = new Intent(getContext(), CommonH5Activity.class);
                    intent.putExtra("url", link);
                    startActivity(intent);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The same list feeds binding and the click lookup, so a position names the same
            // result in both.
            bindItem(holder, results.get(position));
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }
}
