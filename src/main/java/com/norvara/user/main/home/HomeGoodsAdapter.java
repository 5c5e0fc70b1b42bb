package com.norvara.user.main.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.common.CommonH5Activity;
import com.norvara.user.main.shop.ShopItemViewHolder;
import com.norvara.user.model.response.GoodsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal goods row of the home feed (best_list). Each cell shows image, title and price;
 * a tap opens the goods' link like the shop's list does.
 */
public class HomeGoodsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<GoodsModel> goodsList = new ArrayList<>();

    /**
     * Replaces the shown goods; a null list (no best_list in the feed) leaves the row empty.
     */
    public void setGoods(List<GoodsModel> goods) {
        goodsList.clear();
        if (goods != null) {
            goodsList.addAll(goods);
        }
        notifyDataSetChanged();
    }

    class GoodsViewHolder extends ShopItemViewHolder {
        public GoodsViewHolder(View view) {
            super(view, HomeGoodsAdapter.this.context);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // goods is the holder's bound item; an empty link opens nothing.
                    if (goods.link == null || goods.link.length() == 0) return;
                    Intent intent = new Intent(context, CommonH5Activity.class);
                    intent.putExtra("url", goods.link);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_goods_cell, parent, false);
        return new GoodsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GoodsViewHolder) holder).bindGoods(goodsList.get(position));
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }
}
