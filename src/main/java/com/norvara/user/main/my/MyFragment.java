/*
 * Hosts the "my" page: a RecyclerView whose adapter shares this fragment's menuItems list, filled
 * with two fixed labels, any server-supplied extra menu names, then the settings label. On
 * creating its view it builds the list, attaches the adapter, requests the user info and the menu
 * from the server, and listens for local broadcasts that refresh the header from the global user
 * record. Menu taps are resolved by comparing label text, so fixed entries open their screens and
 * extra entries open their link in CommonH5Activity. The receiver is registered per view and
 * removed in onDestroyView.
 */
package com.norvara.user.main.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.base.BaseFragment;
import com.norvara.user.common.CommonH5Activity;
import com.norvara.user.main.my.Info.MyInfoActivity;
import com.norvara.user.main.my.appoint.AppointListActivity;
import com.norvara.user.main.my.medical.MedicalListActivity;
import com.norvara.user.main.my.setting.SettingActivity;
import com.norvara.user.model.UserGlobalData;
import com.norvara.user.model.response.MenuResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.model.response.UserInfoResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

import java.util.ArrayList;
import java.util.List;

public class MyFragment extends BaseFragment {

    private View rootView;
    private MyAdapter adapter;

    private BroadcastReceiver userInfoReceiver;

    /**
     * Labels double as the keys that onItemClick matches, so changing one label changes both the
     * text shown and which tap routes to which screen.
     */
    public final String medicalRecordLabel = "就诊记录";
    public final String appointmentLabel = "预约记录";
    public final String settingsLabel = "设置";

    /**
     * Shared by reference with the adapter; loadMenuItems refills this same instance instead of
     * replacing it, so the adapter sees every rebuild.
     */
    private List<String> menuItems;

    public MyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my, container, false);

        // Asks for dark status bar icons, for a light page background.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Order matters: the list must exist before setupRecyclerView hands it to the adapter, and
        // the adapter must exist before the network callbacks and broadcast receiver call into it.
        menuItems = new ArrayList<>();

        loadMenuItems();

        setupRecyclerView();

        loadRemoteData();

        registerReceivers();

        return rootView;
    }

    private void registerReceivers() {
        // One receiver serves all three change actions, and each simply rebinds from the global
        // user record, whichever field changed.
        IntentFilter userNameFilter = new IntentFilter("usernamedidchange");
        IntentFilter mobileFilter = new IntentFilter("mobiledidchange");
        IntentFilter avatarFilter = new IntentFilter("avatardidchange");
        userInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                adapter.setUserInfo(UserGlobalData.getInstance().userInfo);
            }
        };

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(userInfoReceiver, userNameFilter);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(userInfoReceiver, mobileFilter);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(userInfoReceiver, avatarFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // registered again with each new view in onCreateView
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(userInfoReceiver);
    }

    /**
     * Builds the list as medical record, appointment, each extra menu name in server order, then
     * settings, so settings is always last. Before the menu response arrives, only the three fixed
     * labels are present.
     */
    private void loadMenuItems() {
        menuItems.clear();

        menuItems.add(medicalRecordLabel);
        menuItems.add(appointmentLabel);

        if (UserGlobalData.getInstance().menuData != null) {
            List<MenuResModel.MenuModel> extendMenus = UserGlobalData.getInstance().menuData.extend_menu;
            if (extendMenus != null) {
                for (int i = 0; i < extendMenus.size(); i++) {
                    menuItems.add(extendMenus.get(i).menu_name);
                }
            }
        }

        menuItems.add(settingsLabel);
    }

    private void loadRemoteData() {
        new ApiClient2(getContext()).getUserInfo(new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel model) {
                // Skips the result once the fragment is detached, since getContext and the adapter
                // would then belong to a gone view.
                if (!isAdded()) return;
                if (model != null) {
                    if (model.err == ResModel.ErrorCodeSuccess) {
                        UserInfoResModel userInfoRes = (UserInfoResModel) model;
                        adapter.setUserInfo(userInfoRes.data);
                    } else {
                        Toast.makeText(getContext(), model.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        new ApiClient2(getContext()).getMenu(new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel model) {
                // A failed menu request is ignored silently and the current list stays in place.
                if (model != null && model.err == ResModel.ErrorCodeSuccess) {
                    MenuResModel menuRes = (MenuResModel)model;
                    // Stored globally because the adapter's order button reads order_link from the
                    // same menu data.
                    UserGlobalData.getInstance().menuData = menuRes.data;
                    loadMenuItems();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.rcView);
        adapter = new MyAdapter(menuItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter.setOnHeaderClickListener(new MyAdapter.OnHeaderClickListener() {
            @Override
            public void onHeaderClick() {
                Intent intent = new Intent(getActivity(), MyInfoActivity.class);
                startActivity(intent);
            }
        });

        adapter.setOnItemClickListener(new MyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // The adapter passes its position, so i - 1 indexes menuItems; for example with
                // extra menus A and B the list is medical, appointment, A, B, settings, and
                // tapping position 3 gives index 2, which is A. Fixed labels are checked first, so
                // an extra menu whose name equals a fixed label opens the fixed screen.
                if (menuItems.get(i - 1).equals(settingsLabel)) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                } else if (menuItems.get(i - 1).equals(medicalRecordLabel)) {
                    Intent intent = new Intent(getActivity(), MedicalListActivity.class);
                    startActivity(intent);
                } else if (menuItems.get(i - 1).equals(appointmentLabel)) {
                    Intent intent = new Intent(getActivity(), AppointListActivity.class);
                    startActivity(intent);
                } else {
                    // This branch is only reached for an extra menu name, which loadMenuItems adds
                    // only from a non-null menuData and extend_menu.
                    List<MenuResModel.MenuModel> extendMenus = UserGlobalData.getInstance().menuData.extend_menu;
                    for (int index = 0; index < extendMenus.size(); index++) {
                        // Matches by name, so when two extra menus share a name the first one in
                        // server order is opened.
                        if (menuItems.get(i - 1).equals(extendMenus.get(index).menu_name)) {
                            String url = extendMenus.get(index).menu_link;
                            // An extra entry without a link is shown but does nothing when tapped.
                            if (url == null) {
                                return;
                            }
                            Intent intent = new Intent(getContext(), CommonH5Activity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                            return;
                        }
                    }
                }
            }
        });
    }
}
