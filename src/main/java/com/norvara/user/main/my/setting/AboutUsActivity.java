/*
 * Shows the about page: two links open ProtocolActivity with the agreement or privacy URL taken
 * from the shared client model. The company details come from a cached about model or, if none is
 * cached yet, from a network request. The request stores its result in UserGlobalData.aboutModel,
 * so later openings of the screen fill the views straight from that cache without showing the
 * loading indicator.
 */
package com.norvara.user.main.my.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.login.ProtocolActivity;
import com.norvara.user.model.UserGlobalData;
import com.norvara.user.model.response.AboutResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

public class AboutUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        getNavTitle().setText("关于我们");
        initBackButton();

        TextView xieyi = findViewById(R.id.xieyi);
        xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no client model loaded there is no URL to pass, so the tap is ignored.
                if (UserGlobalData.getInstance().clientModel == null) return;
                Intent intent = new Intent(AboutUsActivity.this, ProtocolActivity.class);
                // ProtocolActivity reads the page address from the "url" extra; the privacy link
                // below differs only in the field it passes.
                intent.putExtra("url",UserGlobalData.getInstance().clientModel.xieyi_h5_url);
                startActivity(intent);
            }
        });

        TextView yinsi = findViewById(R.id.yinsi);
        yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserGlobalData.getInstance().clientModel == null) return;
                Intent intent = new Intent(AboutUsActivity.this, ProtocolActivity.class);
                intent.putExtra("url",UserGlobalData.getInstance().clientModel.yinsi_h5_url);
                startActivity(intent);
            }
        });

        // The about model lives for the whole process in UserGlobalData, so only the first visit
        // goes to the network.
        if (UserGlobalData.getInstance().aboutModel == null) requestAboutInfo();
        else showAboutInfo(UserGlobalData.getInstance().aboutModel);
    }

    private void requestAboutInfo() {
        showLoading();
        ApiClient2 client = new ApiClient2(this);
        client.request(new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {
                // The loading indicator is hidden before any branch, so it closes on success, on a
                // server error and on a null response alike.
                hideLoading();

                if (resModel != null) {
                    if (resModel.err == ResModel.ErrorCodeSuccess) {
                        // The cast relies on ApiClient2.request answering with an AboutResModel
                        // when err signals success; the data is cached before it is shown.
                        AboutResModel model = (AboutResModel)resModel;
                        UserGlobalData.getInstance().aboutModel = model.data;
                        showAboutInfo(model.data);
                    }
                    else {
                        // A server-side error shows the server's own message and caches nothing,
                        // so the next visit requests again.
                        Toast.makeText(AboutUsActivity.this,resModel.msg,Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(AboutUsActivity.this,"请求失败，请稍后重试...",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showAboutInfo(AboutResModel.AboutModel model) {
        ImageView logo = findViewById(R.id.logo);
        TextView tips = findViewById(R.id.tips);
        TextView describe = findViewById(R.id.describe);
        TextView tel = findViewById(R.id.tel);
        TextView adress = findViewById(R.id.adress);
        TextView email = findViewById(R.id.email);

        CommonUtils.loadImageSimple(AboutUsActivity.this,logo,true, model.logo);
        tips.setText(model.name);
        describe.setText(model.company_desc);
        tel.setText(model.company_tel);
        adress.setText(model.company_address);
        email.setText(model.company_email);
    }
}
