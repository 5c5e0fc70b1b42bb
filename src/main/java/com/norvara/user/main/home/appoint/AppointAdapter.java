/*
 * Lays out one appointment data object as a flat RecyclerView list: row 0 is a header holding a
 * strip of dates, then each clinic gets a title row followed by one row per doctor. Nothing caches
 * the row layout; getItemCount, getItemViewType and onBindViewHolder each walk clinic_list again
 * to map a position to a clinic or doctor. The index of the picked date lives in selectedDate,
 * which the date click handlers write and bindDates reads. Callers register listeners to hear
 * about date picks and about taps on a doctor's appointment button.
 */
package com.norvara.user.main.home.appoint;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.common.WeekDateView;
import com.norvara.user.model.response.AppointListResModel;
import com.norvara.user.model.response.DateModel;

import java.util.List;

/**
 * Example layout with two clinics of 2 and 3 doctors: row 0 header, row 1 title of the first
 * clinic, rows 2–3 its doctors, row 4 title of the second clinic, rows 5–7 its doctors, for 8
 * rows.
 */
public class AppointAdapter extends RecyclerView.Adapter{


    /**
     * Taken from the parent in onCreateViewHolder. DateViewHolder needs it to build date views and
     * read colors, so it must be set before any header is bound.
     */
    private Context context;
    private OnDateSelectedListener dateListener;

    public interface OnDateSelectedListener{

        public void onDateSelected(int position);
    }


    private OnDoctorClickListener doctorListener;

    public interface OnDoctorClickListener{

        public void onDoctorClick(String clinicId, String doctorId);
    }
    public void setDoctorListener(OnDoctorClickListener listener){
        doctorListener = listener;
    }






    /**
     * -1 means the user hasn't tapped a date yet, so each date's own selected flag decides the
     * highlight. Otherwise this is an index into date_list.
     */
    public int selectedDate = -1;

    public void setDateListener(OnDateSelectedListener listener){
        dateListener = listener;
    }



    /**
     * clinic_list, each clinic's doctor_list and date_list are read on every count and bind, so
     * none of them may be null.
     */
    public AppointListResModel.AppointListModel appointData;

    public AppointAdapter(AppointListResModel.AppointListModel data){

        appointData = data;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();

        // View types come from getItemViewType: 0 is the date header, 1 a clinic title, and
        // anything else a doctor row.
        if(viewType == 0){

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_appoint_header, parent, false);
            DateViewHolder holder = new DateViewHolder(v);
            // Dates are filled in here and again on every bind, which bindDates survives by
            // clearing its container first.
            holder.bindDates(appointData.date_list);
            return holder;
        }
       else   if(viewType == 1){

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_cell_title, parent, false);
            return new ClinicTitleViewHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_cell_docter, parent, false);
        return new AppointDoctorViewHolder(v, context);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof DateViewHolder){

            ((DateViewHolder)holder).bindDates(appointData.date_list);
        }
        else if(holder instanceof ClinicTitleViewHolder){

            ClinicTitleViewHolder titleViewHolder = (ClinicTitleViewHolder) holder;
            // p steps onto each clinic's title position in turn. In the class example, position 4
            // misses at i=0 (p=1, then p=3) and matches at i=1 (p=4), so the second clinic is
            // bound with its distance. Position 1 is always the first clinic and is shown with the
            // nearest label instead of a distance.
            int p = 0;
            for (int i = 0; i < appointData.clinic_list.size(); i++) {
                p += 1;
                if(position == 1){

                    titleViewHolder.bind(appointData.clinic_list.get(0).clinic_name, true, 0);
                    break;
                }
                else if(position == p){

                    // The clinic's juli value is passed as the distance, which bind divides by
                    // 1000 to show kilometres.
                    titleViewHolder.bind(appointData.clinic_list.get(i).clinic_name, false, appointData.clinic_list.get(i).juli);
                    break;
                }
                else {
                    p += appointData.clinic_list.get(i).doctor_list.size();
                }
            }


        }
        else if(holder instanceof AppointDoctorViewHolder){

            AppointDoctorViewHolder doctorViewHolder = (AppointDoctorViewHolder)holder;

            int p = 0;
            for (int i = 0; i < appointData.clinic_list.size(); i++) {
                // position of this clinic's title row
                int titlePosition = p + 1;
                p += 1;
                // len is the position of this clinic's last doctor row. For the first clinic in
                // the class example, titlePosition is 1 and len is 3, so rows 2–3 match.
                int len = p + appointData.clinic_list.get(i).doctor_list.size();
                // Matches rows titlePosition+1 through titlePosition+doctor count. For position 6 in
                // the class example: titlePosition is 4 for the second clinic, so doctor index is
                // 6-4-1 = 1.
                if(position > titlePosition && position < len + 1){

                    doctorViewHolder.bind(appointData.clinic_list.get(i).doctor_list.get(position - titlePosition -1), appointData.clinic_list.get(i).clinic_id);
                    break;
                }
                else {

                    p += appointData.clinic_list.get(i).doctor_list.size();
                }

            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the date header.
        if(position == 0)
            return 0;

        // p lands on each clinic's title position. Any position that isn't 0 or a title position
        // falls through to the doctor type.
        int p = 0;
        for (int i = 0; i < appointData.clinic_list.size(); i++) {
            p += 1;
            if(position == p){
                return 1;
            }
            else {
                p += appointData.clinic_list.get(i).doctor_list.size();
            }

        }

        return 2;
    }

    @Override
    public int getItemCount() {
        // Total rows are all doctors, plus one title per clinic, plus one header. The class
        // example gives 5 + 2 + 1 = 8, and an empty clinic_list gives 1, the header only.
        int len = 0;
        for (int i = 0; i < appointData.clinic_list.size(); i++) {

            len += appointData.clinic_list.get(i).doctor_list.size();
        }
        len += appointData.clinic_list.size();
        len += 1;
        return len;
    }


    class AppointDoctorViewHolder extends com.norvara.user.main.home.DoctorViewHolder{


        public AppointDoctorViewHolder(View v, Context context) {
            super(v, context);
            // The listener is attached once per holder but reads the bound doctor and clinic at
            // click time, so a recycled holder reports the row it currently shows.
            appointButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no listener set, the tap does nothing.
                    if(doctorListener != null){

                        // Sends the superclass's clinic id, paired with the bound doctor's id.
                        doctorListener.onDoctorClick(clinicId, doctor.doctor_id);
                    }
                }
            });
        }
    }

    class DateViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout dateContainer;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateContainer = itemView.findViewById(R.id.dateparent);
        }

        public void bindDates(List<DateModel> dateList){

            // Without this, each rebind would append a second set of date views.
            dateContainer.removeAllViews();

            for (int i = 0; i < dateList.size(); i++) {

                DateModel item = dateList.get(i);
                WeekDateView dateView = new WeekDateView(context, null);
                dateView.weekView.setText(item.week);
                // Shows only the last two characters of the date string, so every date must be at
                // least two characters long or substring throws.
                dateView.dateView.setText(item.date.substring(item.date.length() - 2));
                // The index is stored on the view so the shared click handler can tell which date
                // was tapped.
                dateView.position = i;
                // Zero width with weight 1 splits the row evenly; 7 dates each take a seventh of
                // the width.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                dateContainer.addView(dateView, layoutParams);

                // Until the first tap, the server-provided selected flag decides the highlight.
                // After that, only the index in selectedDate counts and the flags are ignored.
                if(selectedDate == -1){

                    if(item.selected){

                        dateView.dateView.setTextColor(Color.WHITE);
                        CommonUtils.setRoundBackground(context, dateView.dateView, 15, context.getResources().getColor(R.color.colorMain));
                    }
                    else {
                        dateView.dateView.setTextColor(Color.BLACK);
                        dateView.dateView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                else {

                    if(i == selectedDate){

                        dateView.dateView.setTextColor(Color.WHITE);
                        CommonUtils.setRoundBackground(context, dateView.dateView, 15, context.getResources().getColor(R.color.colorMain));
                    }
                    else {
                        dateView.dateView.setTextColor(Color.BLACK);
                        dateView.dateView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }

                dateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        WeekDateView weekDateView = (WeekDateView)v;

                        if(dateListener != null){

                            // selectedDate changes only when a listener exists. Nothing here
                            // redraws the strip, so the new highlight appears the next time the
                            // header is bound.
                            selectedDate = weekDateView.position;
                            dateListener.onDateSelected(weekDateView.position);
                        }
                    }
                });
            }


        }
    }



    class ClinicTitleViewHolder extends RecyclerView.ViewHolder{

        public TextView titleView;
        public TextView subtitleView;

        public ClinicTitleViewHolder(View v){
            super(v);

            titleView = v.findViewById(R.id.title);
            subtitleView = v.findViewById(R.id.subtitle);
            // Gravity is set once here, and bind changes only the text.
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            subtitleView.setGravity(Gravity.CENTER_VERTICAL);
        }

        public void bind(String title, boolean isnear, int distance){

            titleView.setText(title);

            // A non-nearest clinic shows its distance in metres as kilometres with one decimal,
            // e.g. 1500 becomes 1.5 followed by km.
            subtitleView.setText(isnear ? "距您最近" : String.format("%.1f", distance / 1000f) + "km");

        }
    }




}
