/*
 * Recharge-success screen. It shows the order number and amount from the "ordernumber" and "money"
 * intent extras, and its rounded button just closes the screen.
 */
package com.norvara.user.main.my.Money;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.CommonUtils;

public class PaySucActivity extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_suc);
        getNavTitle().setText("充值成功");
        initBackButton();

        Button button = findViewById(R.id.btn_back);
        // Same rounded style, radius 25, as the pay buttons on the recharge and payment screens.
        CommonUtils.setRoundBackground(this, button, 25, getResources().getColor(R.color.colorMain));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView orderNumText = findViewById(R.id.orderno);
        // Both values are shown as passed in; nothing here formats or checks them.
        orderNumText.setText("订单编号：" + getIntent().getStringExtra("ordernumber"));

        TextView moneyText = findViewById(R.id.money);
        moneyText.setText("¥" + getIntent().getStringExtra("money"));
    }
}
