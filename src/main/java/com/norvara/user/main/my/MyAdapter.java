/*
 * Shows the "my" page list: position 0 is a profile header and every later position is a menu cell
 * whose title comes from the shared items list, offset by one. The header binds the user record
 * handed in through setUserInfo and runs its own actions: daily sign-in and the card list go
 * through ApiClient2, while the wallet and order link open other screens directly. Taps on the
 * header body and on cells are forwarded to listeners set by the host. The inflation context is
 * captured in onCreateViewHolder and then used by every holder callback, so no click handler can
 * run before a holder has been created.
 */
package com.norvara.user.main.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.common.CommonH5Activity;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.main.my.Money.MoneyActivity;
import com.norvara.user.main.my.vip.VipActivity;
import com.norvara.user.model.UserGlobalData;
import com.norvara.user.model.response.MenuResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.model.response.UserInfoResModel;
import com.norvara.user.model.response.VipResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter {

    /**
     * Non-static inner holder, so it reads the adapter's context, userInfo and headerClickListener
     * fields at the time each click or bind happens rather than copying them.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RoundedImageView logoImage;
        private Button signButton;
        private LinearLayout bagButton;
        private LinearLayout vipButton;
        private LinearLayout orderButton;
        private LinearLayout vipParent;

        private TextView phoneText;
        private TextView nameText;
        private ImageView vipIcon;

        /**
         * Looks up each view once and wires the button listeners here, so rebinding a recycled
         * header only refreshes content and never adds listeners twice.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            this.phoneText = itemView.findViewById(R.id.phone);
            this.logoImage = itemView.findViewById(R.id.logo);
            this.nameText = itemView.findViewById(R.id.name);
            this.vipParent = itemView.findViewById(R.id.vipparent);
            this.vipIcon = itemView.findViewById(R.id.vip);

            this.signButton = itemView.findViewById(R.id.btn_sign);
            this.bagButton = itemView.findViewById(R.id.bagbtn);
            this.orderButton = itemView.findViewById(R.id.orderbtn);
            this.vipButton = itemView.findViewById(R.id.vipbtn);

            // The request callback shows the server message whenever a model comes back, and shows
            // a fixed failure text when the model is null.
            signButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ApiClient2(context).sign(new ApiClient.ApiCallback() {
                        @Override
                        public void onResult(ResModel model) {
                            if (model != null) {
                                Toast.makeText(context, model.msg, Toast.LENGTH_SHORT).show();
                                // On success the global user record is marked as signed today and
                                // the button is greyed and disabled at once, without waiting for a
                                // rebind; bindData applies the same grey-and-disabled state from
                                // today_sign.
                                if (model.err == ResModel.ErrorCodeSuccess) {
                                    UserGlobalData.getInstance().userInfo.today_sign = true;
                                    CommonUtils.setRoundBackground(context, signButton, 15, Color.LTGRAY);
                                    signButton.setEnabled(false);
                                }
                            } else {
                                Toast.makeText(context, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });

            bagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MoneyActivity.class);
                    context.startActivity(intent);
                }
            });

            orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // the menu data arrives asynchronously and may not be loaded yet
                    MenuResModel.MenuData menuData = UserGlobalData.getInstance().menuData;
                    if (menuData == null) {
                        return;
                    }
                    // Without an order link in the menu data the tap does nothing.
                    String url = menuData.order_link;
                    if (url == null) {
                        return;
                    }
                    Intent intent = new Intent(context, CommonH5Activity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            });

            vipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openVipCard();
                }
            });
        }

        /**
         * Fetches the card list on every tap instead of caching it, then either opens VipActivity
         * with the whole response data or shows a toast: the server message on an error code, a
         * fixed failure text on a null model.
         */
        private void openVipCard() {
            new ApiClient2(context).getVipList(new ApiClient.ApiCallback() {
                @Override
                public void onResult(ResModel model) {
                    if (model != null) {
                        if (model.err == ResModel.ErrorCodeSuccess) {
                            // The cast relies on getVipList delivering a VipResModel whenever err
                            // is the success code.
                            VipResModel vipModel = (VipResModel)model;
                            // An empty card list shows a notice and stays on this page, so
                            // VipActivity is only opened with at least one card.
                            if (vipModel.data.card_list.size() == 0) {
                                Toast.makeText(context, "您还未购买关爱卡", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent(context, VipActivity.class);
                            // Passing data as an extra requires its type to be Serializable or
                            // Parcelable, since those are the only object forms putExtra accepts.
                            intent.putExtra("cardinfo", vipModel.data);
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, model.msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Does nothing until setUserInfo has supplied a record, so the header keeps its inflated
         * layout defaults until then.
         */
        public void bindData() {
            if (userInfo == null) {
                return;
            }

            final Boolean bToday = userInfo.today_sign;
            // The corner radius 15 and colours match the ones set after a successful sign-in, so a
            // rebind and a fresh sign-in give the same look.
            CommonUtils.setRoundBackground(context, signButton, 15, bToday ? Color.LTGRAY : context.getResources().getColor(R.color.colorMain));
            signButton.setEnabled(!bToday);

            CommonUtils.loadImage(context, logoImage, true, userInfo.avatar);
            phoneText.setText(userInfo.mobile);
            nameText.setText(userInfo.name);

            // The VIP icon is detached rather than hidden, and the field keeps the reference so a
            // reused header can attach it again later.
            if (userInfo.is_vip) {
                // addView throws if the view already has a parent, so the check makes repeated
                // binds of a VIP user harmless.
                if (vipIcon.getParent() == null) {
                    vipParent.addView(vipIcon);
                }
            } else {
                if (vipIcon.getParent() != null) {
                    vipParent.removeView(vipIcon);
                }
            }
        }

        /**
         * Fires only for taps on the header background; the sign, wallet, order and VIP controls
         * consume their own clicks.
         */
        @Override
        public void onClick(View view) {
            if (headerClickListener != null) {
                headerClickListener.onHeaderClick();
            }
        }
    }

    /**
     * Menu row built on the shared cell layout; the constructor detaches the inherited icon, so
     * these rows show only the title.
     */
    class ItemViewHolder extends com.norvara.user.base.CellViewHolder implements View.OnClickListener {
        public ItemViewHolder(View itemView) {
            super(itemView);
            contentLayout.removeView(icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the adapter position, which includes the header: the first menu item arrives
            // as 1, so the listener must subtract one to index items.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int i);
    }

    public interface OnHeaderClickListener {
        void onHeaderClick();
    }

    /**
     * The same list object the caller passes in; the adapter never copies it, so the caller can
     * change it and call notifyDataSetChanged.
     */
    private List<String> items;
    private OnItemClickListener itemClickListener;
    private OnHeaderClickListener headerClickListener;
    /**
     * Set on every onCreateViewHolder call from the RecyclerView's parent, and used later by all
     * clicks and network callbacks.
     */
    private Context context;
    /**
     * Null until setUserInfo is called; bindData returns early while it is null.
     */
    private UserInfoResModel.UserInfoModel userInfo;

    /**
     * Rebinds every row, including the header, because the header's content is taken from this
     * field.
     */
    public void setUserInfo(UserInfoResModel.UserInfoModel userInfo) {
        this.userInfo = userInfo;
        notifyDataSetChanged();
    }

    public MyAdapter(List<String> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here because the adapter has no other way to get a Context.
        context = parent.getContext();
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_header, parent, false);
            return new HeaderViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_cell, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder cellHolder = (ItemViewHolder)holder;
            // Position minus one skips the header; for example position 3 shows items.get(2).
            cellHolder.titleText.setText(items.get(position - 1));
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
            headerViewHolder.bindData();
        }
    }

    // one header row followed by the menu items
    @Override
    public int getItemCount() {
        // An empty items list still yields one row, the header.
        return items.size() + 1;
    }

    /**
     * Type 0 selects the header layout in onCreateViewHolder; every other position is type 1, the
     * cell layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }
}
