/*
 * Lists recharge records, one cell each, showing the amount with a yuan sign, the order number and
 * the time. Records are kept in the public recharges list. addRecharges appends them page by page
 * and clearRecharges empties it. Both redraw the whole list.
 */
package com.norvara.user.main.my.Money;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.model.response.RechargePageResModel;

import java.util.ArrayList;
import java.util.List;

public class RechargeAdapter extends RecyclerView.Adapter {

    private Context context;
    public List<RechargePageResModel.RechargeModel> recharges = new ArrayList<>();

    /**
     * Appends to the current rows, so a reload needs clearRecharges first or rows repeat.
     */
    public void addRecharges(List<RechargePageResModel.RechargeModel> recharges) {
        this.recharges.addAll(recharges);
        notifyDataSetChanged();
    }

    public void clearRecharges() {
        this.recharges.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_cell, parent, false);
        return new RechargeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RechargeAdapter.RechargeViewHolder)holder).bindRecharge(this.recharges.get(position));
    }

    @Override
    public int getItemCount() {
        // There is one row per record and no header, so a position maps straight to a list index.
        return this.recharges.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    class RechargeViewHolder extends RecyclerView.ViewHolder {

        private TextView amountView;
        private TextView orderView;
        private TextView dateView;

        public RechargeViewHolder(View itemView) {
            super(itemView);
            amountView = itemView.findViewById(R.id.score);
            orderView = itemView.findViewById(R.id.order);
            dateView = itemView.findViewById(R.id.date);
        }

        public void bindRecharge(RechargePageResModel.RechargeModel model) {
            // The amount is shown as received, with only a currency sign in front; no formatting
            // or rounding happens here.
            amountView.setText("¥" + model.money);
            orderView.setText("订单号：" + model.order_sn);
            dateView.setText(model.add_time);
        }

    }
}
