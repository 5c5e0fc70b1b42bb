/*
 * Confirms a completed withdrawal on a titled screen whose rounded back button closes it.
 */
package com.norvara.user.main.my.Money;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.CommonUtils;

public class WithdrawalSucActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_suc);
        getNavTitle().setText("提现成功");
        initBackButton();

        Button button = (Button) findViewById(R.id.btn_back);
        CommonUtils.setRoundBackground(this, button, 25, getResources().getColor(R.color.colorMain));
        // finish returns to the screen below; when this screen is opened from WithdrawalActivity,
        // that is the form it was started from, because the form does not finish itself.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
