/*
 * Shows one coupon_cell row for each entry in coupons, binds each one through CouponViewHolder and
 * passes it the parent's context for its use button.
 */
package com.norvara.user.main.my.Money;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.model.response.CouponResModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Coupon list with a single view type. addCoupons appends and clear empties, both refreshing.
 */
public class CouponAdapter extends RecyclerView.Adapter {
    public List<CouponResModel.CouponModel> coupons = new ArrayList<>();
    /**
     * Set from the parent on each onCreateViewHolder call and passed to every holder it creates.
     */
    private Context context;

    @Override
    public int getItemViewType(int position) {
        // Every position uses type 0, so each holder that reaches onBindViewHolder is the
        // CouponViewHolder built in onCreateViewHolder.
        return 0;
    }

    /**
     * Appends to the rows already shown; nothing is replaced unless clear runs first.
     */
    public void addCoupons(List<CouponResModel.CouponModel> couponModels) {
        coupons.addAll(couponModels);
        notifyDataSetChanged();
    }

    /**
     * Notifies the RecyclerView at once, so no row outlives the list while the next page loads.
     */
    public void clear() {
        coupons.clear();
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_cell, parent, false);
        return new CouponViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CouponViewHolder couponViewHolder = (CouponViewHolder) holder;
        CouponResModel.CouponModel couponModel = coupons.get(position);
        couponViewHolder.bindCoupon(couponModel);
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }
}
