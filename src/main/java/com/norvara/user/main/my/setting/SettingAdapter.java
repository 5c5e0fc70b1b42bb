/*
 * Feeds the settings RecyclerView: each label in the shared list becomes a text cell, and one
 * extra footer row holding the logout button follows them. Cell taps are forwarded by position to
 * the listener that SettingActivity registers. The footer handles logout itself: it calls the
 * logout API, calls TUIKit.logout, clears UserLocalData, finishes the hosting activity and starts
 * LoginActivity. The context field is set in onCreateViewHolder and then read both by the bind
 * code and by the footer's constructor.
 */
package com.norvara.user.main.my.setting;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.login.LoginActivity;
import com.norvara.user.model.UserLocalData;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    private OnItemClickListener itemClickListener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnSettingListener {

    }
    private OnSettingListener settingListener;
    public void setOnSettingListener(OnSettingListener listener) {
        settingListener = listener;
    }

    private List<String> items;
    private Context context;
    /**
     * Kept so the footer can measure the screen and finish the settings screen after logout.
     */
    private BaseActivity activity;

    public SettingAdapter(List<String> items, BaseActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must be assigned before any holder is built, because FooterViewHolder's constructor
        // reads context.
        context = parent.getContext();
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_footer,parent,false);
            return new FooterViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_cell, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder myholder = (ItemViewHolder) holder;
            myholder.titleText.setText(items.get(position));

            // Subtitles are set for only two labels, matched by the title text just set: one shows
            // the installed version name, the other the cache size text.
            if (myholder.titleText.getText().equals("新版本")) {
                if (CommonUtils.getVersionName(context) == null) return;
                myholder.subtitleText.setText("当前v" + CommonUtils.getVersionName(context));
            }
            else if (myholder.titleText.getText().equals("清理缓存")) {
                // A zero cache size clears the subtitle, so a recycled cell, or a rebind after
                // clearing, shows no stale size.
                if (CommonUtils.getCacheSize(context) == 0) {
                    myholder.subtitleText.setText("");
                    return;
                }
                String cacheSize = CommonUtils.getCacheSizeText(context);
                myholder.subtitleText.setText(cacheSize);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // the extra last row is the logout footer
        if (items.size() == position) return 1;
        else return 0;
    }

    @Override
    public int getItemCount() {
        // One more than the labels, for the footer: with three labels the count is 4, and position
        // 3 gets view type 1.
        return items.size() + 1;
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(final View itemView) {
            super(itemView);

            // the footer fills the screen height left below the nav bar and the cells
            int heightCell = (int) context.getResources().getDimension(R.dimen.height_cell);
            int heightNavbar = (int) context.getResources().getDimension(R.dimen.height_navbar);
            DisplayMetrics dm = CommonUtils.getDisplayMetrics(activity);
            int cellheight = heightCell * items.size();
            // Worked example: a 1920 px screen, 3 cells of 150 px, a 144 px nav bar and a 72 px
            // status bar give 1920 - 450 - 144 - 72 = 1254 px.
            int footerheight = dm.heightPixels - cellheight - heightNavbar - CommonUtils.getStatusBarHeight(context);
            LinearLayout ll = itemView.findViewById(R.id.footerbg);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, footerheight);
            ll.setLayoutParams(lp);

            Button btn_logout = itemView.findViewById(R.id.set_logout);

            CommonUtils.setRoundBackground(context, btn_logout, 25 , context.getResources().getColor(R.color.color_white));
            btn_logout.setClickable(true);
            btn_logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback's result is not inspected; the local logout steps below run for
                    // any response, including null.
                    ApiClient2 client = new ApiClient2(context);
                    client.requestLogout(new ApiClient.ApiCallback() {
                        @Override
                        public void onResult(ResModel resModel) {
                            // Neither callback does anything; the steps below run right after this
                            // call, not after its result arrives.
                            TUIKit.logout(new IUIKitCallBack() {
                                @Override
                                public void onError(String module, int errCode, String errMsg) {

                                }
                                @Override
                                public void onSuccess(Object data) {

                                }
                            });
                            UserLocalData.getInstance().clear();

                            // The settings screen is finished before LoginActivity starts, so
                            // there is no settings page left to return to.
                            activity.finish();
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }
                    });
                }
            });
        }
    }

    class ItemViewHolder extends com.norvara.user.base.CellViewHolder implements View.OnClickListener {
        public ItemViewHolder(final View itemView) {
            super(itemView);
            // Removes the icon view inherited from CellViewHolder from its content layout, so
            // settings cells are laid out without it.
            contentLayout.removeView(icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Passes the holder's current adapter position, which matches the index of its
                // label in the shared items list.
                itemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
