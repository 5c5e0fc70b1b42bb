/*
 * Holds the views of one coupon row. bindCoupon copies the coupon's amount, texts and dates into
 * them and styles the row by status. The use button sends a local broadcast with action
 * gotousercoupon through the context given at construction.
 */
package com.norvara.user.main.my.Money;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.model.response.CouponResModel;

public class CouponViewHolder extends RecyclerView.ViewHolder {
    private TextView rmbText;
    private TextView priceText;
    private TextView tip1Text;
    private TextView tip2Text;
    private TextView tip3Text;
    private TextView dateText;
    private LinearLayout background;
    private LinearLayout useButton;

    public CouponViewHolder(View itemView, final Context context) {
        super(itemView);
        rmbText = (TextView) itemView.findViewById(R.id.rmb);
        priceText = (TextView) itemView.findViewById(R.id.price);
        tip1Text = (TextView) itemView.findViewById(R.id.tip1);
        tip2Text = (TextView) itemView.findViewById(R.id.tip2);
        tip3Text = (TextView) itemView.findViewById(R.id.tip3);
        dateText = (TextView) itemView.findViewById(R.id.date);
        background = (LinearLayout) itemView.findViewById(R.id.couponbg);
        useButton = (LinearLayout) itemView.findViewById(R.id.gouse);
        // The click carries no coupon data, so the button in every row sends the same broadcast.
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent("gotousercoupon");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    public void bindCoupon(CouponResModel.CouponModel couponModel) {
        priceText.setText(couponModel.money);
        tip1Text.setText(couponModel.except_txt);
        tip2Text.setText(couponModel.end_date);
        tip3Text.setText(couponModel.remark);
        // The date view gets begin_date, while end_date goes to tip2.
        dateText.setText(couponModel.begin_date);
        // Status 1 selects the available background and red amount text; any other status, 0
        // included, selects the disabled background and gray text.
        background.setBackgroundResource(couponModel.status == 1 ?R.drawable.discount_available:R.drawable.discount_disable);
        // Only the color of the currency label changes; its text comes from the layout.
        rmbText.setTextColor(couponModel.status == 1 ? Color.RED : Color.GRAY);
        priceText.setTextColor(couponModel.status == 1 ? Color.RED : Color.GRAY);
    }
}
