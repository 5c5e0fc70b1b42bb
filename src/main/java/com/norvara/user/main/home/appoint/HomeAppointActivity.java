/*
 * Lists appointment options for a date, starting with today and sending the device location when
 * one is available. onCreate builds a message icon with a red unread dot and calls
 * requestLocation, which asks for location permission and passes the last known fix, or null, to
 * loadAppointments. A successful response with dates updates selectedDate and goes to
 * showAppointList, which creates or refreshes the shared AppointAdapter and routes doctor taps to
 * AppointDetailActivity and date taps back through requestLocation. onResume refreshes the unread
 * count that shows or hides the dot.
 */
package com.norvara.user.main.home.appoint;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.DensityUtils;
import com.norvara.user.main.home.MessageActivity;
import com.norvara.user.model.UserGlobalData;
import com.norvara.user.model.request.AppointReqModel;
import com.norvara.user.model.response.AppointListResModel;
import com.norvara.user.model.response.MsgCountResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HomeAppointActivity extends BaseActivity {

    private AppointAdapter appointAdapter;
    /**
     * Holds a yyyy-MM-dd value sent as the "date" extra to the detail screen; it changes only
     * after a load returns a non-empty date_list.
     */
    private String selectedDate;
    /**
     * Created in setupTopRight during onCreate, which runs before onResume, so refreshUnreadCount
     * can use it.
     */
    private RoundedImageView msgDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_appoint);
        getNavTitle().setText("预约挂号");
        initBackButton();
        setupTopRight();

        // Formats the current time with the default locale and time zone, for example as
        // year-month-day digits separated by hyphens.
        selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System
                .currentTimeMillis()));

        requestLocation(selectedDate);
    }

    private void setupTopRight() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rightparent);
        // The cast expects the container's parent to be a LinearLayout; the container is made
        // square, each side the navbar height.
        LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams) relativeLayout
                .getLayoutParams();
        rightLayoutParams.width = (int) getResources().getDimension(R.dimen.height_navbar);
        rightLayoutParams.height = (int) getResources().getDimension(R.dimen.height_navbar);
        int padding = DensityUtils.dpToPx(this, 5);
        // Five dp of padding on top and bottom, and ten dp on the right.
        relativeLayout.setPadding(0, padding, padding * 2, padding);
        rightLayoutParams.rightMargin = DensityUtils.dpToPx(this, 5);
        msgDot = new RoundedImageView(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            msgDot.setElevation(30);
        }
        msgDot.setCornerRadius(3);
        msgDot.mutateBackground(true);
        msgDot.setOval(true);
        msgDot.setBackgroundColor(Color.RED);
        int dotSize = DensityUtils.dpToPx(this, 6);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dotSize, dotSize);
        // The 6 dp dot sits 26 dp from the left and 5 dp from the top of the container.
        layoutParams.setMargins(DensityUtils.dpToPx(this, 26), DensityUtils.dpToPx(this, 5), 0,
                0);
        relativeLayout.addView(msgDot, layoutParams);

        getNavRight().setBackgroundResource(R.drawable.message);

        getNavRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(HomeAppointActivity.this, MessageActivity.class);
                startActivity(it);
            }
        });
    }

    private void requestLocation(final String datetime) {
        // Permission is resolved asynchronously; whichever of the granted or denied callbacks runs
        // calls loadAppointments.
        AndPermission.with(this).permission(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION).onGranted
                (new Action() {
            @Override
            public void onAction(List<String> list) {

                // Loads the list with the location; a denied permission loads it without one.
                LocationManager locationManager = (LocationManager) getSystemService
                        (Context.LOCATION_SERVICE);
                //优先使用gps
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // GPS is tried first, then the network provider; if both have no fix, the request
                // goes out with a null location.
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                loadAppointments(datetime, location);
            }
        }).onDenied(new Action() {
            @Override
            public void onAction(List<String> list) {
                loadAppointments(datetime, null);
            }
        }).start();
    }

    private void loadAppointments(String datetime, Location location) {
        showLoading();
        AppointReqModel reqModel = new AppointReqModel();
        // Longitude and latitude are sent only when a fix exists; otherwise those fields stay
        // unset.
        if (location != null) {
            reqModel.longitude = String.valueOf(location.getLongitude());
            reqModel.latitude = String.valueOf(location.getLatitude());
        }
        reqModel.datetime = datetime;
        new ApiClient2(this).request(reqModel, new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel res) {
                hideLoading();
                if (res != null) {
                    if (res.err == ResModel.ErrorCodeSuccess) {
                        AppointListResModel resModel = (AppointListResModel) res;
                        // An empty date_list leaves the previous list and its date on screen.
                        if (resModel.data.date_list.size() > 0) {
                            // This is the only place selectedDate changes, so it always matches
                            // the list on screen.
                            selectedDate = datetime;
                            showAppointList(resModel.data);
                        }
                    } else {
                        Toast.makeText(HomeAppointActivity.this, res.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(HomeAppointActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showAppointList(AppointListResModel.AppointListModel data) {
        // The first load creates the adapter and sets up the RecyclerView; later loads swap
        // appointData and call notifyDataSetChanged.
        if (appointAdapter == null) {
            RecyclerView rcView = (RecyclerView) findViewById(R.id.rcView);
            appointAdapter = new AppointAdapter(data);
            rcView.setAdapter(appointAdapter);
            rcView.setLayoutManager(new LinearLayoutManager(this));
        } else {
            appointAdapter.appointData = data;
            appointAdapter.notifyDataSetChanged();
        }

        // Both listeners are set again on every load, each replacing the one set before it.
        appointAdapter.setDoctorListener(new AppointAdapter.OnDoctorClickListener() {
            @Override
            public void onDoctorClick(String clinicId, String doctorId) {
                Intent it = new Intent(HomeAppointActivity.this, AppointDetailActivity.class);
                it.putExtra("clinicid", clinicId);
                it.putExtra("doctorid", doctorId);
                // selectedDate is read at tap time, so the detail screen gets the date of the list
                // now shown.
                it.putExtra("date", selectedDate);
                startActivity(it);
            }
        });

        appointAdapter.setDateListener(new AppointAdapter.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int position) {
                // position indexes the adapter's current date_list, which the next load replaces.
                // selectedDate follows only once that load shows its list.
                requestLocation(appointAdapter.appointData.date_list.get(position).date);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, including back from MessageActivity, so the dot
        // follows messages read there.
        refreshUnreadCount();
    }

    private void refreshUnreadCount() {
        new ApiClient2(this).getMsgCount(new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel res) {

                // Failures and null results change nothing, so the dot keeps its previous
                // visibility.
                if (res != null) {
                    if (res.err == ResModel.ErrorCodeSuccess) {
                        MsgCountResModel result = (MsgCountResModel) res;
                        // The count is also stored globally before it decides the dot: zero hides
                        // it, anything else shows it.
                        UserGlobalData.getInstance().unreadMsgCount = result.data.total;
                        msgDot.setVisibility(UserGlobalData.getInstance().unreadMsgCount ==
                                0 ? View.GONE : View.VISIBLE);
                    }
                }
            }
        });
    }

}
