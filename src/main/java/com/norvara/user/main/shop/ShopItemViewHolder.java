package com.norvara.user.main.shop;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.model.response.GoodsModel;
import com.norvara.user.model.response.SearchResModel;

/**
 * Shared cell for goods and search results; each bind sets only its own model field and leaves the
 * other as it was.
 */
public class ShopItemViewHolder  extends RecyclerView.ViewHolder {
    public Context context;

    public ImageView image;
    public TextView titleText;
    public TextView priceText;

    public SearchResModel.ArticleOrGoodsModel article;
    public GoodsModel goods;

    /**
     * The context is passed in because image loading needs it.
     */
    public ShopItemViewHolder(View v, Context context) {
        super(v);
        this.context = context;
        image = v.findViewById(R.id.item_img);
        titleText = v.findViewById(R.id.item_title);
        priceText = v.findViewById(R.id.item_price);
    }

    public void bindArticle(SearchResModel.ArticleOrGoodsModel a)
    {
        article = a;
        CommonUtils.loadImageSimple(context,image,true, a.img);
        titleText.setText(a.title);
        // Price is shown as "¥" followed by the raw price value.
        priceText.setText("¥" + a.price);
    }

    public void bindGoods(GoodsModel g)
    {
        goods = g;
        CommonUtils.loadImageSimple(context,image,true, g.img);
        titleText.setText(g.title);
        priceText.setText("¥" + g.price);
    }
}
