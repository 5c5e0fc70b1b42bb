/*
 * Collects a withdrawal request and submits it. On start it fetches withdrawal info, shows the
 * available balance, and keeps allow_money, str_ids and token to send back with the submission.
 * The toggle button decides whether the real name, card number and bank name are checked and sent.
 * The amount is always required, and no submission goes out until the info has arrived. A
 * successful submission opens the success screen with the returned order number.
 */
package com.norvara.user.main.my.Money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.model.request.WithdrawalReqModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.model.response.WithdrawalResModel;
import com.norvara.user.model.response.WithdrawalSubmitResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

public class WithdrawalActivity extends BaseActivity {

    /**
     * Its selected state is the only record of the toggle; submitWithdrawal reads it both to
     * validate and to decide whether to include the bank fields.
     */
    private Button agreeButton;

    /**
     * Null until loadWithdrawalInfo succeeds; it stays null after a failed fetch, which stops
     * every submission.
     */
    private WithdrawalResModel.WithdrawalModel withdrawalInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        getNavTitle().setText("提现");
        initBackButton();

        agreeButton = (Button) findViewById(R.id.btn_agree);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the selection, then picks the checked or unchecked drawable from the new
                // state.
                agreeButton.setSelected(!agreeButton.isSelected());
                agreeButton.setBackgroundResource(agreeButton.isSelected()?R.drawable.checked:R.drawable.check);
            }
        });

        Button button = (Button) findViewById(R.id.btn_withdrawal);
        CommonUtils.setRoundBackground(this, button, 25, getResources().getColor(R.color.colorMain));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWithdrawal();
            }
        });

        loadWithdrawalInfo();
    }

    private void submitWithdrawal() {
        EditText nameEdit = (EditText) findViewById(R.id.name);
        EditText numberEdit = (EditText) findViewById(R.id.number);
        EditText bankEdit = (EditText) findViewById(R.id.bankname);
        EditText moneyEdit = (EditText) findViewById(R.id.edit_money);
        // Name, card and bank are checked only while the toggle is selected; with it off, they may
        // be empty.
        if (agreeButton.isSelected()) {
            if (nameEdit.getText().toString().length() == 0) {
                Toast.makeText(this, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
                return;
            }

            if (numberEdit.getText().toString().length() == 0) {
                Toast.makeText(this, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
                return;
            }

            if (bankEdit.getText().toString().length() == 0) {
                Toast.makeText(this, "银行名称不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Only emptiness is checked here; the amount text goes to the server exactly as typed.
        if (moneyEdit.getText().toString().length() == 0) {
            Toast.makeText(this, "提现金额不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // The info request has not answered yet, or it failed.
        if (withdrawalInfo == null) {
            Toast.makeText(this, "提现信息未获取，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }

        WithdrawalReqModel reqModel = new WithdrawalReqModel();
        // These three values come from the stored info response, not from the form.
        reqModel.allow_money = withdrawalInfo.allow_money;
        reqModel.str_ids = withdrawalInfo.str_ids;
        reqModel.token = withdrawalInfo.token;
        reqModel.money = moneyEdit.getText().toString();

        // With the toggle off, the name, card and bank fields are left unset on the request.
        if (agreeButton.isSelected()) {
            reqModel.name = nameEdit.getText().toString();
            reqModel.card = numberEdit.getText().toString();
            reqModel.bank_name = bankEdit.getText().toString();
        }

        new ApiClient2(WithdrawalActivity.this).submitWithdrawal(reqModel, new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {
                if (resModel != null) {
                    if (resModel.err == ResModel.ErrorCodeSuccess) {
                        WithdrawalSubmitResModel resp = (WithdrawalSubmitResModel)resModel;
                        Intent intent = new Intent(WithdrawalActivity.this, WithdrawalSucActivity.class);
                        // The order number travels as the ordernumber extra; this screen is not
                        // finished, so it stays below the success screen.
                        intent.putExtra("ordernumber", resp.data.order_sn);
                        startActivity(intent);

                    } else {
                        Toast.makeText(WithdrawalActivity.this, resModel.msg, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(WithdrawalActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loadWithdrawalInfo() {
        new ApiClient2(WithdrawalActivity.this).getWithdrawalInfo(new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {
                if (resModel != null) {
                    if (resModel.err == ResModel.ErrorCodeSuccess) {
                        WithdrawalResModel resp = (WithdrawalResModel)resModel;
                        withdrawalInfo = resp.data;
                        // The info is stored before the balance is shown, and from this point
                        // submitWithdrawal accepts submissions.
                        showBalance(resp.data);

                    } else {
                        Toast.makeText(WithdrawalActivity.this, resModel.msg, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(WithdrawalActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showBalance(WithdrawalResModel.WithdrawalModel withdrawalModel) {
        TextView yueText = (TextView)findViewById(R.id.yue);
        // Shows allow_money after a fixed label and a yuan sign.
        yueText.setText("可提余额：¥"+withdrawalModel.allow_money);
    }
}
