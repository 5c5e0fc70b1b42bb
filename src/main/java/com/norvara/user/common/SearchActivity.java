/*
 * Search screen with a search box, saved history chips and server-supplied hot word chips.
 * Submitting a query or tapping a chip adds the text to UserLocalData history and opens
 * SearchResultActivity with the text and two tab ids. onCreate wires the cancel and clear-history
 * buttons, then sets up the search view, loads history and requests hot words. The tab ids come
 * from the hot words response, so a search started before it arrives sends null ids.
 */
package com.norvara.user.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.example.library.AutoFlowLayout;
import com.example.library.FlowAdapter;
import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.main.home.SearchResultActivity;
import com.norvara.user.model.UserLocalData;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.model.response.SearchHotsResModel;
import com.norvara.user.model.response.TabModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

import java.util.List;

public class SearchActivity extends BaseActivity {
    private List<String> historyList;
    private AutoFlowLayout flowLayout;
    private List<String> hotWords;
    /**
     * Filled in by requestHotWords from tabs whose tab_name equals "商品" or "育儿"; null until then.
     */
    public String goodsTabId, yueTabId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        TextView tvCancel = findViewById(R.id.cancelbtn);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });

        flowLayout = findViewById(R.id.flowlayout1);
        ImageView ivDelete = findViewById(R.id.delete);
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores null history, then reloads so the now-empty history section is removed.
                UserLocalData.getInstance().setSearchHistory(null);
                loadHistory();
            }
        });

        initSearchView();
        loadHistory();
        requestHotWords();
    }

    //初始化搜索框
    private void initSearchView() {
        SearchView searchView = findViewById(R.id.searchview);
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        // Not iconified makes the view expand at once, showing the text field on entry instead of
        // only the search icon.
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();

        // search_plate is the inner plate view; clearing its background lets the 15dp rounded
        // background set on the whole SearchView show instead.
        View plate = searchView.findViewById(R.id.search_plate);
        plate.setBackground(null);
        CommonUtils.setRoundBackground(this, searchView, 15, getResources().getColor(R.color.colorBg));

        // search_src_text is the inner text field where the keyword is typed.
        TextView tvKeyword = searchView.findViewById(R.id.search_src_text);
        tvKeyword.setTextColor(Color.GRAY);
        tvKeyword.setTextSize(16);

        //点击取消
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                SearchActivity.this.finish();
                return false;
            }
        });

        //点击键盘上的搜索
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // An empty query shows a toast and returns true, so nothing is saved and no search
                // starts.
                if (s.length() == 0) {
                    Toast.makeText(SearchActivity.this, "关键词不能为空", Toast.LENGTH_SHORT).show();
                    return true;
                }
                UserLocalData.getInstance().addHistory(s);

                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("text", s);
                intent.putExtra("goodstabid", goodsTabId);
                intent.putExtra("yuetabid", yueTabId);
                startActivity(intent);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
    }

    //加载搜索历史
    private void loadHistory() {
        historyList = UserLocalData.getInstance().getSearchHistory();
        flowLayout.removeAllViews();
        // With no history, the history header and flow layout are detached from the parent rather
        // than hidden, and the method returns.
        if (null == historyList || 0 == historyList.size()) {
            LinearLayout parent = findViewById(R.id.parent);
            LinearLayout LHistory = findViewById(R.id.historyparent);
            parent.removeView(LHistory);
            parent.removeView(flowLayout);
            return;
        }
        // Each history entry is inflated into a rounded chip whose click searches with that chip's
        // text.
        flowLayout.setAdapter(new FlowAdapter(historyList) {
            @Override
            public View getView(int position) {
                View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_flowlayout, null, false);
                final TextView textView = view.findViewById(R.id.auto_tv);
                CommonUtils.setRoundBackground(SearchActivity.this, textView, 5, getResources().getColor(R.color.colorLine));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performSearch(textView.getText().toString());
                    }
                });
                textView.setText(historyList.get(position));
                return view;
            }
        });
    }

    //查询热门词
    private void requestHotWords() {
        ApiClient2 api2 = new ApiClient2(this);
        api2.requestSearchHots(new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {
                // A null or non-success response is ignored, leaving the hot words unset and both
                // tab ids null.
                if (null == resModel || ResModel.ErrorCodeSuccess != resModel.err) {
                    return;
                }

                // The cast expects requestSearchHots to deliver a SearchHotsResModel on success.
                SearchHotsResModel searchHotsResModel = (SearchHotsResModel) resModel;
                for (int i = 0; i < searchHotsResModel.data.result_tablist.size(); i++) {
                    TabModel tabModel = searchHotsResModel.data.result_tablist.get(i);
                    if (tabModel.tab_name.equals("商品")) {
                        goodsTabId = tabModel.tab_id;
                    } else if (tabModel.tab_name.equals("育儿")) {
                        yueTabId = tabModel.tab_id;
                    }
                }
                hotWords = searchHotsResModel.data.hot_word_list;
                showHotWords();
            }
        });
    }

    //显示热门词
    private void showHotWords() {
        AutoFlowLayout flowLayout2 = findViewById(R.id.flowlayout2);
        flowLayout2.removeAllViews();
        // Builds one rounded chip per hot word, matching the history chips, and each chip searches
        // with its own text.
        flowLayout2.setAdapter(new FlowAdapter(hotWords) {
            @Override
            public View getView(int position) {
                View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_flowlayout, null, false);
                final TextView tvWords = view.findViewById(R.id.auto_tv);
                CommonUtils.setRoundBackground(SearchActivity.this, tvWords, 5, getResources().getColor(R.color.colorLine));
                tvWords.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performSearch(tvWords.getText().toString());
                    }
                });
                tvWords.setText(hotWords.get(position));
                return view;
            }
        });
    }

    /**
     * Same steps as submitting from the keyboard, without the empty-text check.
     */
    private void performSearch(String text) {
        UserLocalData.getInstance().addHistory(text);
        Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
        intent.putExtra("text", text);
        intent.putExtra("goodstabid", goodsTabId);
        intent.putExtra("yuetabid", yueTabId);
        startActivity(intent);
    }
}
