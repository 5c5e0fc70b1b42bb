package com.norvara.user.main.shop;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.common.CommonH5Activity;
import com.norvara.user.model.response.GoodsModel;

import java.util.ArrayList;
import java.util.List;

public class ShopGoodsAdapter extends RecyclerView.Adapter {
    public List<GoodsModel> goods = new ArrayList<>();
    private Context context;

    public ShopGoodsAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * Appends rather than replaces, so each loaded page extends the list.
     */
    public void addGoods(List<GoodsModel> goodsList)
    {
        goods.addAll(goodsList);
        notifyDataSetChanged();
    }

    public class GoodsViewHolder extends ShopItemViewHolder {
        public GoodsViewHolder(View view) {
            // The holder takes the adapter's context for image loading and for launching the page.
            super(view, ShopGoodsAdapter.this.context);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here goods is the holder's bound GoodsModel from ShopItemViewHolder, not the
                    // adapter's list; an empty link opens nothing.
                    if(goods.link.length() == 0) return;
                    Intent intent = new Intent(context, CommonH5Activity.class);
                    intent.putExtra("url", goods.link);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_list_item, parent, false);

        return new GoodsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        GoodsViewHolder h = (GoodsViewHolder)holder;
        h.bindGoods(goods.get(position));
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

}
