/*
 * Wraps a RecyclerView in a SwipeRefreshLayout above a fixed-height footer and turns two gestures
 * into listener calls: a pull-down calls onRefresh, and a scroll that reaches the last item calls
 * onLoadMore. Three flags keep the two kinds of loading apart: hasMore and isLoadMore gate the
 * scroll listener, and isRefresh blocks load-more while a refresh runs. Callers end loading with
 * setPullLoadMoreCompleted and mark the last page with setHasMore(false); setRefreshing,
 * setHasMore and setPullLoadMoreCompleted move to the main thread first.
 */
package com.norvara.user.common.PullLoadRecycler;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvara.user.R;
import com.norvara.user.common.DensityUtils;

/**
 * Pull-to-refresh list that also loads the next page when scrolled to its last item. Built in code:
 * a SwipeRefreshLayout holding the RecyclerView, and a "loading more" line below it.
 * Callers end either kind of loading with setPullLoadMoreCompleted.
 */
public class PullLoadMoreRecyclerView extends LinearLayout {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView footerView;

    private OnPullLoadMoreListener pullLoadMoreListener;

    /**
     * Starts true, so reaching the end requests a page until a caller reports otherwise.
     */
    private boolean hasMore = true;
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    public PullLoadMoreRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);

        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorMain));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the listener runs so the scroll listener cannot start a load-more
                // during the refresh; only setRefreshing(false) or setPullLoadMoreCompleted clear
                // it.
                isRefresh = true;
                if (pullLoadMoreListener != null) {
                    pullLoadMoreListener.onRefresh();
                }
            }
        });

        recyclerView = new RecyclerView(context);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Default layout; setGridLayout replaces it.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());

        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1: the list takes what the footer leaves.
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        footerView = new TextView(context);
        footerView.setText("正在加载...");
        footerView.setTextSize(13);
        footerView.setTextColor(Color.GRAY);
        footerView.setGravity(Gravity.CENTER);
        // Hidden until a load-more starts, and as GONE it takes no space from the list.
        footerView.setVisibility(View.GONE);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 40)));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRefreshing(final boolean refreshing) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Keeping isRefresh in step means a refresh started from code also blocks
                // load-more.
                isRefresh = refreshing;
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    // A vertical grid; 1 column is a plain list.
    public void setGridLayout(int spanCount) {
        // GridLayoutManager extends LinearLayoutManager, so the scroll listener's load-more check
        // keeps working with a grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setHasMore(final boolean hasMore) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                PullLoadMoreRecyclerView.this.hasMore = hasMore;
                // Nothing more will come, so a pending load-more is over.
                if (!hasMore) {
                    // This hides the footer and enables the pull-down again.
                    setLoadMore(false);
                }
            }
        });
    }

    public void setOnPullLoadMoreListener(OnPullLoadMoreListener listener) {
        this.pullLoadMoreListener = listener;
    }

    /**
     * Ends both the pull-down refresh and a load-more. Safe to call from any thread, since some
     * answers arrive off the main thread.
     */
    public void setPullLoadMoreCompleted() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                isRefresh = false;
                swipeRefreshLayout.setRefreshing(false);
                setLoadMore(false);
            }
        });
    }

    /**
     * The only place isLoadMore, the footer's visibility and the pull-down's enabled state change,
     * so the three always move together.
     */
    private void setLoadMore(boolean loading) {
        isLoadMore = loading;
        footerView.setVisibility(loading ? View.VISIBLE : View.GONE);
        // No pull-down while the next page is on its way.
        swipeRefreshLayout.setEnabled(!loading);
    }

    private void loadMore() {
        // Without a listener nothing is requested, so the footer stays hidden and the flag unset.
        if (pullLoadMoreListener == null) {
            return;
        }
        setLoadMore(true);
        pullLoadMoreListener.onLoadMore();
    }

    private void runOnMain(Runnable task) {
        // On the main thread the task runs at once, before the method returns; from any other
        // thread it is queued on this view and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            post(task);
        }
    }

    /**
     * Asks for the next page once the last item shows after a scroll, only while more pages exist
     * and nothing is loading.
     */
    class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            // Only movement toward the end counts; RecyclerView also reports (0, 0) after layout
            // changes, so a short first page that already shows its last item does not by itself
            // request a page.
            if (dx <= 0 && dy <= 0) {
                return;
            }
            if (!hasMore || isLoadMore || isRefresh) {
                return;
            }
            RecyclerView.LayoutManager manager = rv.getLayoutManager();
            // Other layout managers never trigger load-more.
            if (!(manager instanceof LinearLayoutManager)) {
                return;
            }
            int lastItem = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            int totalItemCount = manager.getItemCount();
            // E.g. 20 items with position 19 in view requests a page; an empty list never does.
            if (totalItemCount > 0 && lastItem == totalItemCount - 1) {
                loadMore();
            }
        }
    }

    public interface OnPullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }
}
