package com.norvara.user.base;

import com.norvara.user.common.dialog.LoadingDialog;

public class BaseFragment extends androidx.fragment.app.d {
    public LoadingDialog loadingDialog;

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.setLoadingText("正在请求数据...");
        loadingDialog.showLoading();
    }

    public void hideLoading() {
        loadingDialog.hideLoading();
    }
}
