/*
 * Backs a RecyclerView of money records with two fixed rows on top. Position 0 is a header that
 * shows the money and point values from UserGlobalData, with buttons that open RechargeActivity,
 * ScoreActivity, CouponActivity and PayCodeActivity. Position 1 shows the selected month, and each
 * later position is one record from items, shifted by two. The month starts as the current month
 * in yyyy-MM form and is changed through a month-and-year picker opened from the month row. A
 * change updates month before the DateChangeListener is called, and addItems and clear redraw the
 * whole list, so the month row is bound again too.
 */
package com.norvara.user.main.my.Money;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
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
import com.norvara.user.common.CommonUtils;
import com.norvara.user.model.UserGlobalData;
import com.norvara.user.model.response.ConsumpResModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConsumpAdapter extends RecyclerView.Adapter {
    /**
     * Set from the parent in onCreateViewHolder, so it is null until the first holder is created;
     * both the header holder and the date picker depend on it.
     */
    private Context context;
    /**
     * Holds record rows only; list index i is shown at adapter position i + 2.
     */
    public List<ConsumpResModel.ConsumpModel> items;
    /**
     * The selected month as yyyy-MM text; the month row shows it on bind and the picker replaces
     * it.
     */
    public String month;
    private ItemClickListener itemClickListener;
    /**
     * Used only to start the coupon screen for a result, so that result returns to this activity
     * with request code 1.
     */
    private Activity activity;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface DateChangeListener {
        void onDateChanged();
    }
    /**
     * Optional; when it is null, a picked month still updates month but nothing is notified.
     */
    private DateChangeListener dateChangeListener;

    /**
     * Appends without removing duplicates and redraws every row, including the header and the
     * month row.
     */
    public void addItems(List<ConsumpResModel.ConsumpModel> consumpModels) {
        items.addAll(consumpModels);
        notifyDataSetChanged();
    }

    /**
     * Empties the list and redraws it, so a month without records shows no rows.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public ConsumpAdapter(Activity act) {
        activity = act;
        items = new ArrayList<>();
        // The pattern gives a four-digit year, a dash and a zero-padded two-digit month, which is
        // the same shape the picker builds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        Date date = new Date(System.currentTimeMillis());
        month = formatter.format(date);
    }

    public void setDateChangeListener(DateChangeListener dateChangeListener) {
        this.dateChangeListener = dateChangeListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must be set before the holders are built, because the HeaderViewHolder constructor reads
        // context for its background and its button intents.
        context = parent.getContext();
        // View types 0, 1 and 2 match getItemViewType: header, month row and record row.
        if (viewType == 0) {
            View headView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bag_header, parent, false);
            return new HeaderViewHolder(headView);
        } else if (viewType == 1) {
            View sectionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bag_section, parent, false);
            return new SectionViewHolder(sectionView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bag_cell, parent, false);
            return new ConsumpViewHolder(view);
        }
    }

    /**
     * Record rows read items at position - 2, so adapter position 2 binds items[0] and position 5
     * binds items[3].
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions 0 and 1 are the header and the month section
        if (holder instanceof ConsumpViewHolder) {
            ((ConsumpViewHolder) holder).bind(items.get(position-2));
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind();
        } else if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).bind();
        }
    }

    @Override
    public int getItemCount() {
        // The two fixed rows are counted even when items is empty, so a month with no records
        // still shows the header and the month row for picking another month.
        return items.size() + 2;
    }


    @Override
    public int getItemViewType(int position) {
        // Only the first two positions are fixed; any other position is a record.
        if (position == 0) {
            return 0;
        } else if (1 == position) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Clicks report getAdapterPosition, which counts the two fixed rows, so the first record
     * reports 2, not 0.
     */
    class ConsumpViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleText;
        private TextView scoreText;
        private TextView orderIdText;
        private TextView dateText;

        public ConsumpViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleText = (TextView) itemView.findViewById(R.id.title);
            scoreText = (TextView) itemView.findViewById(R.id.score);
            orderIdText = (TextView) itemView.findViewById(R.id.orderid);
            dateText = (TextView) itemView.findViewById(R.id.date);
        }

        public void bind(ConsumpResModel.ConsumpModel consumpModel) {
            titleText.setText(consumpModel.type);
            // Tag "add" with number 5 shows "+5"; any other tag gets a minus sign.
            scoreText.setText((consumpModel.tag.equals("add") ? "+" : "-") + consumpModel.number);
            orderIdText.setText(consumpModel.remark);
            dateText.setText(consumpModel.add_time);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Values are read from the shared UserGlobalData instance each time bind runs, so they change
     * only when this row is bound again.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView moneyText;
        private TextView scoreText;
        private LinearLayout bgView;
        private LinearLayout rechargeButton;
        private LinearLayout scoreButton;
        private LinearLayout couponButton;
        private LinearLayout payCodeButton;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            moneyText = (TextView) itemView.findViewById(R.id.money);
            scoreText = (TextView) itemView.findViewById(R.id.score);
            bgView = (LinearLayout) itemView.findViewById(R.id.bgview);
            rechargeButton = (LinearLayout) itemView.findViewById(R.id.rechargebtn);
            scoreButton = (LinearLayout) itemView.findViewById(R.id.scorepbtn);
            couponButton = (LinearLayout) itemView.findViewById(R.id.quanbtn);
            payCodeButton = (LinearLayout) itemView.findViewById(R.id.paycodebtn);

            CommonUtils.setRoundBackground(context, bgView, 10, context.getResources().getColor(R.color.colorMain));

            rechargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RechargeActivity.class);
                    context.startActivity(intent);
                }
            });
            scoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ScoreActivity.class);
                    context.startActivity(intent);
                }
            });
            couponButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CouponActivity.class);
                    // Only this button goes through activity with a result request; the other
                    // buttons start their screens from context and expect no result.
                    activity.startActivityForResult(intent,1);
                }
            });
            payCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PayCodeActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        public void bind() {
            // The money value gets a yuan sign in front; point is shown as stored.
            moneyText.setText("¥" + UserGlobalData.getInstance().userInfo.money);
            scoreText.setText(UserGlobalData.getInstance().userInfo.point);
        }
    }



    /**
     * The date text and the calendar icon both open the same picker.
     */
    class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;

        public SectionViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.date);
            ImageView dateButton = (ImageView) itemView.findViewById(R.id.datebtn);
            dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker();
                }
            });
            dateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker();
                }
            });
        }

        /**
         * The picker opens on today's date, not on the month currently held in month.
         */
        private void showDatePicker() {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int monthOfYear = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker dp, int selectedYear, int selectedMonth, int dayOfMonth) {
                            // DatePicker months count from 0, so a selectedMonth of 8 becomes "09"
                            // after the year and a dash; the day is dropped.
                            String newMonth = String.valueOf(selectedYear)+"-"+String.format("%02d",selectedMonth+1);
                            // Picking the month already shown does nothing, so no reload is asked
                            // for; month is set before the listener runs, so the listener sees the
                            // new value.
                            if (!month.equals(newMonth)) {
                                month = newMonth;
                                if (dateChangeListener != null) {
                                    dateChangeListener.onDateChanged();
                                }
                            }
                        }
                    },
                    year, monthOfYear, day) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    // The picker views exist only after super.onCreate, so the layout changes must
                    // come after it.
                    super.onCreate(savedInstanceState);
                    // Show only month and year: reorder the pickers and hide the day picker
                    LinearLayout llPickers = (LinearLayout)this.findViewById(getContext().getResources().getIdentifier("android:id/pickers", null, null));
                    // The ids are looked up by name at run time; a missing name gives id 0 and a
                    // null view, and that step is then skipped instead of failing.
                    if(llPickers != null) {
                        NumberPicker numberPickerMonth = (NumberPicker)this.findViewById(getContext().getResources().getIdentifier("android:id/month", null, null));
                        NumberPicker numberPickerYear = (NumberPicker)this.findViewById(getContext().getResources().getIdentifier("android:id/year", null, null));
                        // Emptying the container also drops the day picker, and re-adding the
                        // views puts month before year whatever order the layout used.
                        llPickers.removeAllViews();
                        if(numberPickerMonth != null)
                            llPickers.addView(numberPickerMonth);
                        if(numberPickerYear != null)
                            llPickers.addView(numberPickerYear);
                    }

                    // Hides the day view as well, in case the pickers container was not found and
                    // the day is still on screen.
                    View mDaySpinner = this.findViewById(getContext().getResources().getIdentifier("android:id/day", null, null));
                    if (mDaySpinner != null) {
                        mDaySpinner.setVisibility(View.GONE);
                    }
                }
            };
            datePickerDialog.show();
        }

        public void bind() {
            // The text changes only when this row is bound again, which clear and addItems cause
            // through notifyDataSetChanged.
            dateText.setText(month);
        }
    }
}
