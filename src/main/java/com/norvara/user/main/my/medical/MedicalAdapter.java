/*
 * Backs the paged visit-record list. Pages are appended through addItems, clearItems drops the
 * whole list on refresh, and every row is a MedicalViewHolder bound from one MedicalModel. Tapping
 * a row opens MedicalDetailActivity with the visit id, child id and patient name of the model last
 * bound to that holder. Holder setup, image loading and clicks all use the Context field the
 * adapter keeps.
 */
package com.norvara.user.main.my.medical;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.model.response.MedicalPageResModel;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class MedicalAdapter extends RecyclerView.Adapter {
    /**
     * Owned by the adapter; addItems copies the elements in, so later changes to the caller's list
     * do not show here.
     */
    private List<MedicalPageResModel.MedicalModel> items = new ArrayList<>();
    private Context context;

    public void addItems(List<MedicalPageResModel.MedicalModel> list){
        this.items.addAll(list);
        // A full rebind rather than a range insert, so every visible row is redrawn after each
        // page.
        notifyDataSetChanged();
    }

    /**
     * Empties the list at once, so no row is bound past its end while the next page loads.
     */
    public void clearItems(){
        this.items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // context is captured before the holder is built because the holder's constructor already
        // uses it.
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.medical_cell, parent, false);
        return new MedicalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MedicalViewHolder cellViewHolder = (MedicalViewHolder)holder;
        // position indexes items directly, so items must only change together with a notify call,
        // which addItems and clearItems both make.
        cellViewHolder.bind(this.items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single row layout, so any holder can be reused for any position.
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MedicalViewHolder extends RecyclerView.ViewHolder{
        private RoundedImageView avatarView;
        private TextView orderNoView,workView,nameView,docNameView,
                userNameView,priceView,timeView,statusView;
        private LinearLayout statusBackground;
        /**
         * Replaced on every bind; the click listener reads it at tap time, so a recycled holder
         * opens the record it currently shows.
         */
        private MedicalPageResModel.MedicalModel medical;

        public MedicalViewHolder(@NonNull View itemView) {
            super(itemView);

            // The listener is attached once per holder, not on each bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,MedicalDetailActivity.class);
                    intent.putExtra("visitid",medical.visit_id);
                    intent.putExtra("childid",medical.children_id);
                    intent.putExtra("name",medical.user_name);
                    context.startActivity(intent);
                }
            });

            avatarView = (RoundedImageView)itemView.findViewById(R.id.avatar);
            orderNoView = (TextView)itemView.findViewById(R.id.orderNO);
            workView = (TextView)itemView.findViewById(R.id.work);
            nameView = (TextView)itemView.findViewById(R.id.name);
            docNameView = (TextView)itemView.findViewById(R.id.docname);
            userNameView = (TextView)itemView.findViewById(R.id.username);
            priceView = (TextView)itemView.findViewById(R.id.price);
            timeView = (TextView)itemView.findViewById(R.id.time);
            statusView = (TextView)itemView.findViewById(R.id.medicalstatus);
            statusBackground = (LinearLayout)itemView.findViewById(R.id.medicalbg);

            // Backgrounds are set once per holder; the badge's colour is set again on every bind.
            CommonUtils.setRoundBackground(context,statusBackground,
                    10, context.getResources().getColor(R.color.color_white));
            CommonUtils.setRoundBackground(context,statusView,
                    3, context.getResources().getColor(R.color.colorMain));
        }

        public void bind(MedicalPageResModel.MedicalModel medical){
            this.medical = medical;

            CommonUtils.loadImage(context,avatarView,true,medical.img);

            // The number is appended straight after the fixed caption, with no separator.
            orderNoView.setText("病例编号" + medical.user_number);
            workView.setText(medical.lable_name);

            nameView.setText(medical.nickname);
            userNameView.setText(medical.user_name);
            docNameView.setText(medical.clinic_name);

            // The amount gets a yuan sign prefix and is shown as stored.
            priceView.setText("¥" +medical.money_shiji);

            statusView.setText(medical.visit_type_txt);
            // A visit_type of 1 gets the main colour, and any other value, including 0, gets a
            // fixed green of RGB 167,195,79. Holders are recycled, so this must run on every bind
            // or a reused badge would keep the previous row's colour.
            CommonUtils.setRoundBackground(context, statusView, 3, medical.visit_type == 1
                    ? context.getResources().getColor(R.color.colorMain) : Color.rgb(167,195,79));

            timeView.setText(medical.date_time);
        }
    }
}
