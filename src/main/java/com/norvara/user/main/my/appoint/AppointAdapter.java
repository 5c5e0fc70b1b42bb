/*
 * Lists appointment records and lets the user cancel a pending one from its cell. Each holder
 * keeps the record it last bound. The cancel button stays in the cell only while that record's
 * status is 1, and every bind removes or re-adds it. Pressing it sends a cancel request through
 * ApiClient2. On success the same record object is given status 3, and the full redraw that
 * follows rebinds the cell, which then drops the button and greys the status text.
 */
package com.norvara.user.main.my.appoint;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.model.request.CancelAppointReqModel;
import com.norvara.user.model.response.AppointRecordsResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AppointAdapter extends RecyclerView.Adapter {

    /**
     * Set in onCreateViewHolder before a holder is built, because the holder constructor and its
     * callbacks read it.
     */
    private Context context;
    public List<AppointRecordsResModel.AppointRecordModel> records = new ArrayList<>();

    public void addRecords(List<AppointRecordsResModel.AppointRecordModel> records) {
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    public void clearRecords() {
        this.records.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This must run before new AppointViewHolder, whose constructor uses context for the
        // rounded background.
        this.context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.appoint_cell, parent, false);
        return new AppointViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AppointViewHolder)holder).bindRecord(this.records.get(position));
    }

    @Override
    public int getItemCount() {
        return this.records.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    class AppointViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView avatarView;
        private LinearLayout container;
        private TextView orderNoView, statusView, doctorNameView, labelView, nameView, dateView, timeView;
        private RelativeLayout cancelButton;
        /**
         * The record most recently bound to this holder; the cancel button acts on whatever this
         * holds when it is clicked.
         */
        private AppointRecordsResModel.AppointRecordModel record;

        public AppointViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            avatarView = itemView.findViewById(R.id.avatar);
            orderNoView = itemView.findViewById(R.id.orderNO);
            statusView = itemView.findViewById(R.id.status);
            doctorNameView = itemView.findViewById(R.id.docname);
            labelView = itemView.findViewById(R.id.label);
            nameView = itemView.findViewById(R.id.name);
            dateView = itemView.findViewById(R.id.date);
            timeView = itemView.findViewById(R.id.time);
            cancelButton = itemView.findViewById(R.id.cancelbtn);
            container = itemView.findViewById(R.id.medicalbg);

            // Applied once per holder, with a radius of 10 and a white fill; bindRecord does not
            // change it.
            CommonUtils.setRoundBackground(context, container, 10, context.getResources().getColor(R.color.color_white));

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CancelAppointReqModel request = new CancelAppointReqModel();
                    // This uses the record bound at click time, not the one present when the
                    // holder was constructed, nor one bound later before the answer comes.
                    final AppointRecordsResModel.AppointRecordModel cancelled = record;
                    request.id = cancelled.id;

                    // The result only changes the captured record and redraws the list. A failed
                    // cancel leaves the record as it was.
                    new ApiClient2(AppointAdapter.this.context).cancelAppoint(request, new ApiClient.ApiCallback() {
                                @Override
                                public void onResult(ResModel response) {
                                    // A null response counts as a failed request. Otherwise the
                                    // server's message is always shown, whether or not the cancel
                                    // succeeded.
                                    if (response != null) {
                                        Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show();
                                        if (response.err == ResModel.ErrorCodeSuccess) {
                                            // Status 3 is not 1, so the redraw below makes
                                            // bindRecord remove the cancel button and grey the
                                            // status text.
                                            cancelled.status = 3;
                                            cancelled.status_txt = "取消预约";
                                            // The whole list is redrawn because the record's
                                            // adapter position is not tracked here.
                                            notifyDataSetChanged();
                                        }
                                    } else {
                                        Toast.makeText(context, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            });
        }

        public void bindRecord(AppointRecordsResModel.AppointRecordModel record) {
            this.record = record;
            CommonUtils.loadImage(context, avatarView, true, record.doctor_img);
            orderNoView.setText("订单号：" + record.sn);
            statusView.setText(record.status_txt);
            doctorNameView.setText(record.doctor_name);
            labelView.setText(record.doctor_label);
            nameView.setText(record.name);
            dateView.setText(record.date);
            timeView.setText(record.time);
            // Status 1 is the only state with a cancel button and an orange status. Any other
            // status removes the button and uses light grey.
            if (record.status == 1) {
                // A view that already has a parent cannot be added again, so the button is
                // re-added only after an earlier bind removed it. It goes back as the last child
                // of container.
                if (cancelButton.getParent() == null) {
                    container.addView(cancelButton);
                }

                statusView.setTextColor(context.getResources().getColor(R.color.colorOrange));
            } else {
                if (cancelButton.getParent() != null) {
                    container.removeView(cancelButton);
                }

                statusView.setTextColor(Color.LTGRAY);
            }
        }

    }
}
