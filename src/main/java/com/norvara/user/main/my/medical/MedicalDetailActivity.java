/*
 * Shows one visit's details. The name passed in the intent appears at once; the visit is then
 * fetched by visit id and child id. On success the header fields are filled and four tabs are
 * built, each a fragment given the fetched detail. Tabs and pager are set up only after a
 * successful response, so a failure leaves just the name and a toast. Tab titles are custom views
 * whose text colour a selection listener switches, with the first tab coloured by hand at setup.
 */
package com.norvara.user.main.my.medical;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.FragmentListAdapter;
import com.norvara.user.model.request.MedicalDetailReqModel;
import com.norvara.user.model.response.MedicalDetailResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

public class MedicalDetailActivity extends BaseActivity {
    private TextView nameView,doctorView,branchView,dateView,tipsView;
    /**
     * Null until the request succeeds; bindDetailInfo and setupTabs read it and so must only run
     * after it is set.
     */
    private MedicalDetailResModel.MedicalDetailModel detail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_detail);
        getNavTitle().setText("就诊详情");
        initBackButton();

        nameView = (TextView)findViewById(R.id.name);
        doctorView = (TextView)findViewById(R.id.docter);
        branchView = (TextView)findViewById(R.id.mendian);
        dateView = (TextView)findViewById(R.id.date);
        tipsView = (TextView)findViewById(R.id.tips);

        // Set before the request so the header is not empty while loading.
        nameView.setText(getIntent().getStringExtra("name"));

        loadDetail();
    }

    private void loadDetail(){
        showLoading();

        MedicalDetailReqModel reqModel = new MedicalDetailReqModel();
        reqModel.visit_id = getIntent().getStringExtra("visitid");
        reqModel.children_id = getIntent().getStringExtra("childid");

        // The callback handles three cases: a null result gets a generic retry message, a
        // non-success err has its server msg toasted, and success casts the result to
        // MedicalDetailResModel.
        new ApiClient2(this).request(reqModel, new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {
                // Hidden before branching, so the loading indicator is dismissed on every outcome.
                hideLoading();

                if (resModel != null){
                    if (resModel.err == ResModel.ErrorCodeSuccess){
                        MedicalDetailResModel rsp = (MedicalDetailResModel)resModel;
                        detail = rsp.data;

                        bindDetailInfo();
                        setupTabs();
                    }else {
                        Toast.makeText(MedicalDetailActivity.this,resModel.msg, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(MedicalDetailActivity.this,"请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void bindDetailInfo(){
        doctorView.setText(detail.doctor_name);
        branchView.setText(detail.short_name);
        dateView.setText(detail.create_time);
        tipsView.setText(detail.visit_type_txt);
    }

    private void setupTabs(){
        TabLayout tabs =(TabLayout) findViewById(R.id.tabs);
        tabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorMain));

        ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
        // The pager needs its adapter before setupWithViewPager, because that call creates one tab
        // per page; getTabAt below relies on four tabs existing.
        setupPages(viewPager);

        tabs.setupWithViewPager(viewPager);
        tabs.setTabMode(TabLayout.MODE_FIXED);

        // Titles are matched to pages by index, so this order must follow the order of the
        // addFragment calls in setupPages.
        String[] tabItems = {"诊断","治疗","检查","费用"};
        for (int i = 0;i < tabItems.length;i++){
            View tabV = LayoutInflater.from(this).inflate(R.layout.parent_tab, null);
            TextView tabText = (TextView) tabV.findViewById(R.id.tab_text);
            tabText.setText(tabItems[i]);
            tabs.getTabAt(i).setCustomView(tabV);
            // The selection listener is only added after this loop, so the initially selected
            // first tab is coloured here by hand.
            if (i == 0){
                tabText.setTextColor(getResources().getColor(R.color.colorMain));
            }
        }

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView tabText = (TextView) view.findViewById(R.id.tab_text);
                tabText.setTextColor(getResources().getColor(R.color.colorMain));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView tabText = (TextView) view.findViewById(R.id.tab_text);
                tabText.setTextColor(Color.BLACK);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setupPages(ViewPager viewPager){
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state.
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        adapter.addFragment(new MedicalInfoFragment(detail));
        adapter.addFragment(new TreatmentFragment(detail));
        // The assay tab receives only hy_list, not the whole detail.
        adapter.addFragment(new AssayFragment(detail.hy_list));
        adapter.addFragment(new FeeFragment(detail));
        viewPager.setAdapter(adapter);
        // A limit of 4 with four pages keeps every page within range of any other, so switching
        // tabs does not rebuild a fragment's view.
        viewPager.setOffscreenPageLimit(4);
    }

}
