/*
 * Builds the home tab's view: inflates the layout, sets up the shared nav bar (title, no back
 * button, a right button that opens ChatListActivity), and starts the feed request. The request
 * goes through ApiClient2 behind a loading indicator; on success the reply's data, with null lists
 * replaced by empty ones, becomes a new HomeAdapter on the list, and any other outcome shows a
 * toast. Since the request starts in onCreateView, each recreation of the view loads the feed
 * again.
 */
package com.norvara.user.main.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.base.BaseFragment;
import com.norvara.user.main.home.chat.ChatListActivity;
import com.norvara.user.model.response.ArticleModel;
import com.norvara.user.model.response.DocterModel;
import com.norvara.user.model.response.HomeResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

import java.util.ArrayList;

/**
 * First tab: its own nav bar (the right button opens the consultation list) and the home feed,
 * loaded once from /index_api/index and shown by HomeAdapter.
 */
public class HomeFragment extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private HomeAdapter adapter;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        initNavBar();

        recyclerView = rootView.findViewById(R.id.rcView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        loadHomeData();
        return rootView;
    }

    private void initNavBar() {
        TextView titleView = rootView.findViewById(R.id.text_nav);
        titleView.setText("首页");

        // The first tab has nothing to go back to.
        rootView.findViewById(R.id.btn_navleft).setVisibility(View.GONE);

        Button rightButton = rootView.findViewById(R.id.btn_navright);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("咨询");
        rightButton.setTextColor(Color.BLACK);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChatListActivity.class);
                startActivity(intent);
            }
        });
    }

    private void loadHomeData() {
        showLoading();
        new ApiClient2(getContext()).getHomeData(new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel model) {
                // The reply can arrive after the fragment has left its activity; then nothing is
                // touched, not even hideLoading, since getContext would be null for the toasts.
                if (!isAdded()) return;
                hideLoading();
                if (model != null) {
                    if (model.err == ResModel.ErrorCodeSuccess) {
                        // A reply with the success code must be a HomeResModel with non-null data,
                        // or this cast and the reads below fail.
                        HomeResModel.HomeModel homeData = ((HomeResModel) model).data;
                        // HomeAdapter reads both lists without null checks.
                        if (homeData.doctor_list == null) {
                            homeData.doctor_list = new ArrayList<DocterModel>();
                        }
                        if (homeData.article_list == null) {
                            homeData.article_list = new ArrayList<ArticleModel>();
                        }
                        setupAdapter(homeData);
                    } else {
                        // The server's message is shown as sent; a null model means the request
                        // itself failed.
                        Toast.makeText(getContext(), model.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setupAdapter(HomeResModel.HomeModel homeData) {
        // Each successful load builds a fresh adapter, which replaces any earlier one.
        adapter = new HomeAdapter(homeData);
        adapter.setOnItemClickListener(new HomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // The medical row and the title rows report here; their panels and the other rows
                // handle their own taps.
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
