/*
 * Gives fragments the same lazily created, reused loading dialog as the base activity; showLoading
 * builds it from getContext, so it must run while the fragment is attached.
 */
package com.norvara.user.base;

import com.norvara.user.common.overlay.LoadingDialog;

public class BaseFragment extends androidx.fragment.app.Fragment {
    public LoadingDialog loadingDialog;

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.setText("正在请求数据...");
        loadingDialog.show();
    }

    public void hideLoading() {
        loadingDialog.dismiss();
    }
}
