/*
 * Loads one doctor's schedule for a clinic and date given by the intent extras "clinicid",
 * "doctorid" and "date", and books a slot from it. onCreate wires the form and calls loadDetail,
 * whose successful response goes to showDetail, which rebuilds the profile, label chips, a strip
 * of dates and a two-column grid of time slots. Tapping a date replaces the shared date field and
 * reloads; tapping an open slot sets selectedTime. submitAppoint checks the name and description,
 * sends the date, ids, slot and form fields, and on success opens AppointSucActivity with the
 * response data as JSON, then resetForm clears the fields and reloads.
 */
package com.norvara.user.main.home.appoint;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.library.AutoFlowLayout;
import com.example.library.FlowAdapter;
import com.google.gson.Gson;
import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.common.DensityUtils;
import com.norvara.user.common.TimeItemView;
import com.norvara.user.common.WeekDateView;
import com.norvara.user.model.UserLocalData;
import com.norvara.user.model.request.AppointDetailReqModel;
import com.norvara.user.model.request.AppointDetailResModel;
import com.norvara.user.model.request.AppointSubmitReqModel;
import com.norvara.user.model.response.AppointSubmitResModel;
import com.norvara.user.model.response.DateModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.model.response.TimeModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AppointDetailActivity extends BaseActivity {


    private String clinicId;
    private String doctorId;
    /**
     * Starts as the "date" extra and is replaced when a date cell is tapped; loadDetail and
     * submitAppoint both send it, and showDetail compares each date_list entry with it to pick the
     * highlighted cell.
     */
    private String date;
    private EditText phoneEdit;
    private EditText nameEdit;
    private TextView contentView;
    private EditText descEdit;
    private TextView countTips;

    /**
     * Holds the slot cells made by the current slot adapter, in the order getView created them, so
     * the touch handler can restyle all of them.
     */
    private List<TimeItemView> timeViews;
    /**
     * The slot the user tapped. It is null until a bookable slot is tapped and again whenever the
     * slots are rebuilt, and is sent unchanged with the booking.
     */
    private String selectedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_detail);

        clinicId = getIntent().getStringExtra("clinicid");
        doctorId = getIntent().getStringExtra("doctorid");
        date = getIntent().getStringExtra("date");
        phoneEdit = (EditText) findViewById(R.id.phone);
        nameEdit = (EditText) findViewById(R.id.username);
        descEdit = (EditText) findViewById(R.id.des);
        countTips = (TextView) findViewById(R.id.counttips);
        // The stored phone number becomes the hint, which submitAppoint sends when the field is
        // left empty.
        phoneEdit.setHint(UserLocalData.getInstance().getPhoneNumber());

        timeViews = new ArrayList<>();
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Recomputed on every edit, so 37 characters shows "37/200"; the toast below only
                // warns at 200 or more and nothing here shortens the text.
                countTips.setText(descEdit.getText().toString().length() + "/200");

                if (descEdit.getText().toString().length() >= 200) {
                    Toast.makeText(AppointDetailActivity.this, "描述不能超过200个字节", Toast.LENGTH_SHORT).show();
                }
            }
        });

        initBackButton();

        Button btn = (Button) findViewById(R.id.btn_appoint);

        CommonUtils.setRoundBackground(this, btn, 20, getResources().getColor(R.color.colorMain));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAppoint();
            }
        });

        contentView = (TextView) findViewById(R.id.content);

        final TextView expandBtn = (TextView) findViewById(R.id.zhankaibtn);

        expandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is expandBtn itself, so the next two lines read the state just set: selected
                // allows up to 1000 lines and swaps the label, unselected goes back to 5.
                expandBtn.setSelected(!v.isSelected());
                contentView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                contentView.setMaxLines(v.isSelected() ? 1000 : 5);
                expandBtn.setText(v.isSelected() ? "收起" : "展开");
            }
        });

        loadDetail();
    }

    private void loadDetail() {
        // The callback hides the loading indicator first in every branch, whether the result
        // succeeds, fails or is null.
        showLoading();
        AppointDetailReqModel req = new AppointDetailReqModel();
        req.datetime = date;
        req.clinic_id = clinicId;
        req.doctor_id = doctorId;
        new ApiClient2(this).request(req, new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel res) {
                hideLoading();
                if (res != null) {
                    if (res.err == ResModel.ErrorCodeSuccess) {
                        // The cast expects the response for this request type to be an
                        // AppointDetailResModel.
                        AppointDetailResModel resData = (AppointDetailResModel) res;
                        showDetail(resData.data);
                    } else {
                        Toast.makeText(AppointDetailActivity.this, res.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null result gets a generic retry toast and leaves the screen as it was.
                    Toast.makeText(AppointDetailActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void submitAppoint() {
        // Only name and description are required; an empty phone field falls back to the hint
        // below.
        if (nameEdit.getText().toString().length() == 0) {
            Toast.makeText(this, "宝宝姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (descEdit.getText().toString().length() == 0) {
            Toast.makeText(this, "病情描述不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading();

        final AppointSubmitReqModel req = new AppointSubmitReqModel();
        req.datetime = date;
        req.clinic_id = clinicId;
        req.doctor_id = doctorId;
        req.time = selectedTime;
        req.name = nameEdit.getText().toString();
        // Typed text takes precedence; when the field is empty the hint, set from the stored
        // number in onCreate, is sent instead.
        req.phone = phoneEdit.getText().toString().length() > 0 ? phoneEdit.getText().toString(
                ) : phoneEdit.getHint().toString();
        req.desc = descEdit.getText().toString();
        new ApiClient2(this).request(req, new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel res) {
                hideLoading();
                if (res != null) {
                    if (res.err == ResModel.ErrorCodeSuccess) {
                        AppointSubmitResModel resData = (AppointSubmitResModel) res;
                        Intent it = new Intent(AppointDetailActivity.this, AppointSucActivity.class);
                        // The response data travels as a JSON string under "successdata", which
                        // AppointSucActivity parses back.
                        it.putExtra("successdata", new Gson().toJson(resData.data));
                        startActivity(it);
                        // Runs after startActivity, so this screen clears and reloads behind the
                        // success screen.
                        resetForm();
                    } else {
                        Toast.makeText(AppointDetailActivity.this, res.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AppointDetailActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Clears the typed fields before reloading; the reload clears selectedTime.
     */
    private void resetForm() {
        nameEdit.setText("");
        descEdit.setText("");
        phoneEdit.setText("");

        loadDetail();
    }

    private void showDetail(final AppointDetailResModel.AppointDetailModel detail) {
        getNavTitle().setText(detail.clinic_info.clinic_name);
        contentView.setText(detail.doctor_info.details);

        RoundedImageView avatar = (RoundedImageView) findViewById(R.id.avatar);
        CommonUtils.loadImage(this, avatar, true, detail.doctor_info.img);

        ((TextView) findViewById(R.id.name)).setText(detail.doctor_info.nickname);
        ((TextView) findViewById(R.id.label)).setText(detail.doctor_info.lable_name);


        AutoFlowLayout labelLayout = (AutoFlowLayout) findViewById(R.id.labelparent);
        // Cleared before a new adapter is set, so repeated loads replace the chips instead of
        // adding to them.
        labelLayout.removeAllViews();
        labelLayout.setAdapter(new FlowAdapter(detail.doctor_info.label_list) {
            @Override
            public View getView(int i) {
                LinearLayout ly2 = new LinearLayout(AppointDetailActivity.this);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .WRAP_CONTENT, DensityUtils.dpToPx(AppointDetailActivity.this, 25));
                ly2.setLayoutParams(lp2);

                TextView textView1 = new TextView(AppointDetailActivity.this);
                textView1.setBackgroundColor(Color.parseColor("#66FEE6C3"));
                textView1.setTextColor(getResources().getColor(R.color.colorOrange));
                textView1.setTextSize(13);
                textView1.setText(detail.doctor_info.label_list.get(i));
                // Padding and the 10 right margin below are raw pixels, while the row and text
                // heights are converted from dp.
                textView1.setPadding(7, 0, 7, 0);

                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(AppointDetailActivity
                        .this, 20));
                lp3.rightMargin = 10;

                ly2.addView(textView1, lp3);
                return ly2;
            }
        });

        LinearLayout dateLayout = (LinearLayout) findViewById(R.id.dateparent);
        dateLayout.removeAllViews();
        for (int i = 0; i < detail.date_list.size(); i++) {
            final DateModel model = detail.date_list.get(i);
            WeekDateView weekDateView = new WeekDateView(this, null);
            weekDateView.weekView.setText(model.week);
            // Shows only the last two characters, the day digits of a yyyy-MM-dd value; a date
            // shorter than two characters would make substring throw.
            weekDateView.dateView.setText(model.date.substring(model.date.length() - 2));
            weekDateView.position = i;

            // Zero width with weight 1 gives every date cell an equal share of the row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            dateLayout.addView(weekDateView, lp);

            // The loaded date is always highlighted and stays enabled. Other dates are enabled
            // only when status is 1, and then get a transparent background.
            if (model.date.equals(date)) {
                weekDateView.dateView.setTextColor(Color.WHITE);
                CommonUtils.setRoundBackground(this, weekDateView.dateView, 15,
                        getResources().getColor(R.color.colorMain));
            } else {
                weekDateView.dateView.setTextColor(Color.BLACK);
                CommonUtils.setRoundBackground(this, weekDateView.dateView, 15,
                        model.status == 1 ? Color.TRANSPARENT : getResources().getColor(R.color.colorBg));
                weekDateView.setEnabled(model.status == 1);
            }

            // A date cell disabled above gets no click, and tapping the highlighted date reloads
            // the same day.
            weekDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The date is updated before the reload so both the new request and any later
                    // submit use it.
                    date = model.date;
                    loadDetail();
                }
            });
        }

        AutoFlowLayout autoFlowLayout = (AutoFlowLayout) findViewById(R.id.timeparent);

        autoFlowLayout.removeAllViews();

        // Filled as the slot cells are built below, so the selection loop only restyles cells from
        // this load. No rebuilt cell is highlighted, so no slot is selected.
        timeViews.clear();
        selectedTime = null;

        autoFlowLayout.setAdapter(new FlowAdapter(detail.time_list) {
            @Override
            public View getView(int i) {
                final TimeModel model = detail.time_list.get(i);
                TimeItemView itemView = new TimeItemView(AppointDetailActivity.this, null);

                // Each cell shows the slot time followed by "可约" when allow_yuyue is true or "已满"
                // when it is false.
                itemView.text.setText(model.time + (model.allow_yuyue ? " 可约" : " 已满"));

                itemView.image.setBorderColor(getResources().getColor(R.color.colorLine));
                itemView.image.setBackgroundColor(model.allow_yuyue ? Color.TRANSPARENT : getResources
                        ().getColor(R.color.colorLine));
                itemView.setEnabled(model.allow_yuyue);

                int margin = DensityUtils.dpToPx(AppointDetailActivity.this, 10);

                // Two columns share the screen width minus three margins: on a 1080 px screen with
                // a 30 px margin, (1080 - 90) / 2 gives 495 px per cell.
                int width = (CommonUtils.getDisplayMetrics(AppointDetailActivity.this).widthPixels -
                        margin * 3) / 2;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                        DensityUtils.dpToPx(AppointDetailActivity.this, 50));

                // two columns: only the left one gets a left margin
                if (i % 2 == 0) {
                    params.leftMargin = margin;
                }
                params.rightMargin = margin;
                params.bottomMargin = margin / 2;

                itemView.setLayoutParams(params);

                itemView.position = i;
                // Acts only on ACTION_UP and always returns false, so the event is never consumed
                // here.
                itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            TimeItemView itemView1 = (TimeItemView) view;
                            // Tapping the slot that is already selected changes nothing, and a
                            // full slot returns early as well.
                            if (selectedTime != null && selectedTime.equals(detail.time_list.get
                                    (itemView1.position).time)) {
                                return false;
                            }

                            if (!detail.time_list.get(itemView1.position).allow_yuyue) {
                                return false;
                            }

                            // model is the entry captured for this cell, the same one
                            // itemView1.position points to.
                            selectedTime = model.time;
                            // Every cell is first put back to the unselected look, with full slots
                            // keeping their gray fill, and then only the tapped cell is drawn in
                            // the main color.
                            for (int i = 0; i < timeViews.size(); i++) {
                                TimeItemView itemView2 = timeViews.get(i);
                                itemView2.image.setBorderColor(getResources().getColor(R.color.colorLine));
                                itemView2.image.setBackgroundColor(detail.time_list.get(itemView2.position)
                                        .allow_yuyue ? Color.TRANSPARENT : getResources
                                        ().getColor(R.color.colorLine));
                                itemView2.text.setTextColor(Color.LTGRAY);
                            }
                            itemView1.image.setBorderColor(getResources().getColor(R.color.colorMain));
                            itemView1.image.setBackgroundColor(getResources().getColor(R.color.colorMain));
                            itemView1.text.setTextColor(Color.WHITE);
                        }
                        return false;
                    }
                });
                // A cell joins the list only when getView creates it, so the selection loop
                // restyles only cells built so far.
                timeViews.add(itemView);
                return itemView;
            }
        });
    }
}
