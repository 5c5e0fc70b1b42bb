/*
 * Shows a month-filtered points history as a list whose first row is a header with a month
 * selector and whose other rows are single points records. The selected month is held in the
 * public date field as a yyyy-MM string and starts as the current month. The header shows that
 * month and opens a picker limited to month and year. Picking a different month only updates the
 * field and calls the OnDateChangedListener. The header therefore shows the new month only after a
 * later rebind, such as the notifyDataSetChanged from clearRecords or addRecords.
 */
package com.norvara.user.main.my.Money;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.model.response.ConsumpResModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PointsRecordAdapter extends RecyclerView.Adapter {

    /**
     * Set from the parent in onCreateViewHolder. The header's date picker uses it, so it only
     * holds a value once a holder has been created.
     */
    private Context context;
    private OnItemClickListener itemClickListener;
    private OnDateChangedListener dateListener;
    /**
     * Record i is shown at adapter position i + 1, because position 0 is the header.
     */
    public List<ConsumpResModel.ConsumpModel> records = new ArrayList<>();
    /**
     * Compared with the picker's result, so it must keep the same zero-padded yyyy-MM form.
     */
    public String date;

    public PointsRecordAdapter() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        this.date = sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Appends rather than replaces, so paging adds rows at the end; a full reload needs
     * clearRecords first.
     */
    public void addRecords(List<ConsumpResModel.ConsumpModel> records) {
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    public void clearRecords() {
        this.records.clear();
        notifyDataSetChanged();
    }

    public void setDateListener(OnDateChangedListener listener) {
        this.dateListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        // View type 0 is only returned for position 0 (see getItemViewType), so exactly one header
        // is created per bind of that row; every other type gets a record cell.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bag_section, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bag_cell, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Record holders read records[position - 1] to skip the header, so position 1 maps to the
        // first record.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder)holder).updateDate();
        } else if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder)holder).bindRecord(this.records.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still shows one row with the month
        // selector.
        return this.records.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView dateView;
        public TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            dateView = itemView.findViewById(R.id.date);
            ImageView arrowView = itemView.findViewById(R.id.datebtn);
            titleView = itemView.findViewById(R.id.money);
            // The title is fixed text, set once per holder rather than on each bind.
            titleView.setText("积分记录");

            // The date text and the arrow icon open the same picker.
            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                showDatePicker();
                }
            });
            arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                showDatePicker();
                }
            });
        }

        /**
         * The picker opens on today's date, not on the month held in date.
         */
        private void showDatePicker() {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog picker = new DatePickerDialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar), new DatePickerDialog.OnDateSetListener(){
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // The picker's month is zero-based, so it is incremented and padded to two
                    // digits. For example, month index 2 becomes "03", giving the same yyyy-MM
                    // form as the constructor.
                    String dateString = String.valueOf(year) + "-" + String.format("%02d", ++month);

                    // Picking the month already selected does nothing, so the listener fires only
                    // on a real change.
                    if (PointsRecordAdapter.this.date.equals(dateString)) {
                        return;
                    }

                    // The header text is not touched here; updateDate shows the new value on the
                    // next bind.
                    PointsRecordAdapter.this.date = dateString;
                    if (PointsRecordAdapter.this.dateListener != null) {
                        PointsRecordAdapter.this.dateListener.onDateChanged();
                    }
                }
            }, year, month, day) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    // The inner pickers exist only after super.onCreate, so the lookups below must
                    // follow it.
                    super.onCreate(savedInstanceState);

                    // 获取 DatePickerDialog 的内部布局
                    LinearLayout mContainer = (LinearLayout) findViewById(getContext().getResources().getIdentifier("android:id/pickers", null, null));

                    // The platform ids are resolved by name at run time. If the dialog's layout
                    // lacks them, the lookups return null and that part of the default picker is
                    // left as it is.
                    if (mContainer != null) {
                        // 获取月和年的 NumberPicker
                        NumberPicker mMonthPicker = (NumberPicker) findViewById(getContext().getResources().getIdentifier("android:id/month", null, null));
                        NumberPicker mYearPicker = (NumberPicker) findViewById(getContext().getResources().getIdentifier("android:id/year", null, null));

                        // 清除容器并按月、年顺序重新添加 NumberPicker
                        mContainer.removeAllViews();
                        // The pickers are re-added month first, then year; a picker that was not
                        // found is simply left out.
                        if (mMonthPicker != null) {
                            mContainer.addView(mMonthPicker);
                        }
                        if (mYearPicker != null) {
                            mContainer.addView(mYearPicker);
                        }
                    }

                    // 隐藏日期 NumberPicker
                    View dayPicker = findViewById(getContext().getResources().getIdentifier("android:id/day", null, null));
                    // With the day picker hidden, only month and year can be chosen. onDateSet
                    // still receives a day, which it ignores.
                    if (dayPicker != null) {
                        dayPicker.setVisibility(View.GONE);
                    }
                }
            };
            picker.show();
        }

        public void updateDate() {
            this.dateView.setText(PointsRecordAdapter.this.date);
        }

    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView scoreView;
        private TextView orderIdView;
        private TextView dateView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            // The whole row is clickable and reports through itemClickListener.
            itemView.setOnClickListener(this);

            titleView = itemView.findViewById(R.id.title);
            scoreView = itemView.findViewById(R.id.score);
            orderIdView = itemView.findViewById(R.id.orderid);
            dateView = itemView.findViewById(R.id.date);
        }

        @Override
        public void onClick(View view) {
            if (PointsRecordAdapter.this.itemClickListener != null) {
                // getAdapterPosition counts the header, so the first record reports position 1.
                PointsRecordAdapter.this.itemClickListener.onItemClick(getAdapterPosition());
            }
        }

        public void bindRecord(ConsumpResModel.ConsumpModel model) {
            titleView.setText(model.type);
            // Any tag other than "add" is shown as a deduction, with a minus sign before the
            // number.
            scoreView.setText(model.tag.equals("add") ? "+" + model.number : "-" + model.number);
            orderIdView.setText(model.remark);
            dateView.setText(model.add_time);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Fired only when the user picks a month different from the current one; the new month is read
     * from the date field.
     */
    public interface OnDateChangedListener {
        void onDateChanged();
    }
}
