/*
 * Binds a list of row titles to my_cell rows and fills each row from the shared UserGlobalData
 * profile. The 昵称 and 手机号 rows get a subtitle, and the 头像 row gets a round avatar image inserted
 * before the row's arrow. The single avatar view is kept in a field and is removed or rebuilt as
 * holders are recycled. Taps are passed to an OnItemClickListener with the row position, and
 * refresh re-binds every row after the profile changes.
 */
package com.norvara.user.main.my.Info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.base.CellViewHolder;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.common.DensityUtils;
import com.norvara.user.model.UserGlobalData;
import com.norvara.user.model.response.UserInfoResModel;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter {
    /**
     * Titles are kept by reference, and they also decide what each row shows.
     */
    private List<String> items;
    private OnItemClickListener itemClickListener;
    private Context context;
    private RoundedImageView avatarView;

    public InfoAdapter(List<String> menuItems){
        this.items = menuItems;
    }

    public void refresh(){
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(InfoAdapter.OnItemClickListener onItemClickListener){
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept from the parent because onBindViewHolder uses it to build the avatar view and load
        // the image.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_cell,parent,false);
        return new InfoAdapter.InfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        InfoAdapter.InfoViewHolder itemHolder = (InfoAdapter.InfoViewHolder)holder;

        itemHolder.titleText.setText(items.get(position));
        // A recycled holder may have shown another row: its subtitle is cleared, and the avatar view
        // stays only in the holder now showing the "头像" row (a new one is built when that row
        // comes to another holder).
        itemHolder.subtitleText.setText("");
        // Example: a holder that held the avatar and now binds 昵称 gives true != false, so the
        // avatar is removed. A holder binding 头像 while the avatar sits in another holder gives
        // false != true, so the avatar is removed and rebuilt below.
        if(avatarView!=null && (avatarView.getParent()==itemHolder.contentLayout) != items.get(position).equals("头像")){
            ((ViewGroup)avatarView.getParent()).removeView(avatarView);
            avatarView = null;
        }
        // The profile is read at bind time, so calling refresh after editing UserGlobalData is
        // what updates the shown values.
        UserInfoResModel.UserInfoModel userInfoModel = UserGlobalData.getInstance().userInfo;
        if(itemHolder.titleText.getText().equals("昵称")){
            itemHolder.subtitleText.setText(userInfoModel.name);
        }
        else if(itemHolder.titleText.getText().equals("手机号")){
            itemHolder.subtitleText.setText(userInfoModel.mobile);
        }
        else if(itemHolder.titleText.getText().equals("头像")){
            // Only one avatar view exists at a time, which assumes a single "头像" row.
            if(avatarView==null){
                LinearLayout contentLayout = itemHolder.contentLayout;
                avatarView = new RoundedImageView(context);

                avatarView.setCornerRadius(DensityUtils.dpToPx(context,40));
                avatarView.setOval(true);
                int imageWidth = DensityUtils.dpToPx(context,40);
                int imageHeight = DensityUtils.dpToPx(context,40);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth,imageHeight);
                layoutParams.topMargin = DensityUtils.dpToPx(context,8);
                avatarView.setLayoutParams(layoutParams);
                // The arrow is removed and re-added so the avatar sits before it and the arrow
                // stays last in the row.
                contentLayout.removeView(itemHolder.arrowImage);
                contentLayout.addView(avatarView);
                contentLayout.addView(itemHolder.arrowImage);
            }
            // The image loads on every bind, even when the view is reused, so a new avatar URL
            // appears after refresh.
            CommonUtils.loadImage(context, avatarView, true, userInfoModel.avatar);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, so any holder may be recycled into any row.
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class InfoViewHolder extends CellViewHolder implements View.OnClickListener {

        public InfoViewHolder(View itemView) {
            super(itemView);
            // Drops the icon view from CellViewHolder's content layout, so these rows show no
            // leading icon.
            contentLayout.removeView(icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(itemClickListener!=null){
                // Sends the holder's current adapter position, which MyInfoActivity uses as an
                // index into its own title list.
                itemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
