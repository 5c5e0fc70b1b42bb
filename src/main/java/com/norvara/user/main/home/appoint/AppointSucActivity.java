/*
 * Shows the booking confirmation from the "successdata" extra, the JSON string
 * AppointDetailActivity builds from the submit response. Gson maps it onto an
 * AppointSubmitReqModel, whose booking number, doctor, clinic, date, time, name, phone and
 * description fields fill the labels.
 */
package com.norvara.user.main.home.appoint;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.model.request.AppointSubmitReqModel;

public class AppointSucActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_suc);

        getNavTitle().setText("预约成功");
        initBackButton();

        Intent intent = getIntent();
        String successData = intent.getStringExtra("successdata");

        Gson g = new Gson();
        // Gson fills only fields whose names match JSON keys; keys with no matching field are
        // skipped and absent fields keep their defaults.
        AppointSubmitReqModel data = g.fromJson(successData,AppointSubmitReqModel.class);

        TextView numView = (TextView) findViewById(R.id.number);
        TextView docView = (TextView) findViewById(R.id.docname);
        TextView hospitalView = (TextView) findViewById(R.id.clinicname);
        TextView dateView = (TextView) findViewById(R.id.date);
        TextView timeView = (TextView) findViewById(R.id.time);
        TextView nameView = (TextView) findViewById(R.id.username);
        TextView phoneView = (TextView) findViewById(R.id.phone);
        TextView desView = (TextView) findViewById(R.id.des);

        // The booking number is prefixed with its label; the other fields are shown as they
        // arrive.
        numView.setText("预约编号：" + data.sn);
        docView.setText(data.doctor_name);
        hospitalView.setText(data.clinic_name);
        dateView.setText(data.date);
        timeView.setText(data.time);
        nameView.setText(data.name);
        phoneView.setText(data.phone);
        desView.setText(data.desc);
    }
}
