/*
 * Recharge screen. It loads preset amounts through ApiClient2.getRechargeOptions, draws each as a
 * TimeItemView in a row, and lets the user pick one or, if the server allows, type an amount. The
 * click listeners, the text watcher and the pay button share selectedIndex. The EditText's tag
 * tells the watcher whether a text change came from picking a preset (1) or from typing (0), and
 * typing clears any highlighted preset. The pay button opens PayActivity with the amount text and,
 * only when a preset is selected, its cz_id. A local "paysuccessed" broadcast closes the screen.
 */
package com.norvara.user.main.my.Money;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.common.DensityUtils;
import com.norvara.user.common.TimeItemView;
import com.norvara.user.model.response.RechargeResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient;
import com.norvara.user.network.ApiClient2;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity
{

    /**
     * Disabled until the options load, then enabled only if the server's enter_money flag is true.
     */
    private EditText moneyInput;
    private BroadcastReceiver receiver;
    /**
     * Same order as rechargeList.list; each view's id and position equal its index.
     */
    private List<TimeItemView> moneyViews;
    /**
     * Kept so the pay button can look up the selected preset's cz_id.
     */
    private RechargeResModel.RechargeListModel rechargeList;
    /**
     * -1 means no preset is selected. Otherwise it indexes both rechargeList.list and moneyViews,
     * which share order. It is -1 until options load.
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        registerPaySuccessReceiver();

        moneyInput = findViewById(R.id.edit_money);
        // Prevents typing before the server has said whether free amounts are allowed.
        moneyInput.setEnabled(false);
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Before options load, or while the first preset is still being built, there is no
                // view to deselect.
                if(moneyViews.size() == 0)
                {
                    return;
                }
                // tag 1 marks text set by picking an amount, not typed by the user
                if(!Integer.valueOf(1).equals(moneyInput.getTag()))
                {
                    if(selectedIndex == -1)
                    {
                        return;
                    }
                    // Typing drops the highlight on the preset chosen before, so the pay button
                    // will send no czid, only the typed amount.
                    TimeItemView oldView = moneyViews.get(selectedIndex);
                    oldView.image.setBorderColor(Color.LTGRAY);
                    oldView.text.setTextColor(Color.LTGRAY);
                    selectedIndex = -1;
                }
                // Reset so the next change counts as typing, unless a click sets the tag to 1
                // again just before it.
                moneyInput.setTag(0);
            }
        });
        // Must exist before any text change, because the watcher reads it.
        moneyViews = new ArrayList<>();

        getNavTitle().setText("充值");
        initBackButton();

        getNavRight().setText("充值记录");
        getNavRight().setTextColor(Color.BLACK);
        getNavRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RechargeActivity.this, RechargeListActivity.class);
                startActivity(intent);
            }
        });

        Button rechargeBtn = findViewById(R.id.btn_pay);
        CommonUtils.setRoundBackground(this, rechargeBtn, 25, getResources().getColor(R.color.colorMain));
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(RechargeActivity.this, PayActivity.class);
                // With no preset selected, only money is sent and PayActivity submits a null
                // cz_id.
                if(selectedIndex != -1)
                {
                    intent.putExtra("czid", rechargeList.list.get(selectedIndex).cz_id);
                }
                // Sends whatever the field holds, whether preset or typed; nothing here checks the
                // value.
                intent.putExtra("money", moneyInput.getText().toString());
                startActivity(intent);
            }
        });

        loadRechargeOptions();
    }
    private void loadRechargeOptions()
    {
        ApiClient2 client2 = new ApiClient2(this);
        client2.getRechargeOptions(new ApiClient.ApiCallback() {
            @Override
            public void onResult(ResModel resModel) {

                if(resModel != null)
                {
                    if(resModel.err == ResModel.ErrorCodeSuccess)
                    {
                        RechargeResModel model = (RechargeResModel)resModel;
                        rechargeList = model.data;
                        showRechargeOptions(model.data);
                    }
                    else{
                        Toast.makeText(RechargeActivity.this, resModel.msg, Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(RechargeActivity.this, "请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    private void registerPaySuccessReceiver()
    {
        IntentFilter filter=new IntentFilter("paysuccessed");
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter);
    }
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
    private void showRechargeOptions(RechargeResModel.RechargeListModel rechargeList)
    {
        TextView balanceText = findViewById(R.id.yue);
        LinearLayout moneyParent = findViewById(R.id.moneyparent);

        // Follows the server's enter_money flag: when it is false, only the presets can set the
        // amount.
        moneyInput.setEnabled(rechargeList.enter_money);
        balanceText.setText("账户余额：¥" + rechargeList.user_yue_money);

        // Clearing both keeps moneyViews aligned with the row's children and with
        // rechargeList.list if options are shown again.
        moneyParent.removeAllViews();
        moneyViews.clear();

        for(int i=0;i<rechargeList.list.size();i++)
        {
            RechargeResModel.MoneyModel item = rechargeList.list.get(i);

            TimeItemView itemView = new TimeItemView(this, null);
            itemView.image.setCornerRadius(5f);
            itemView.text.setText(item.money);
            itemView.text.setPadding(10, 0, 10, 0);
            // The id equals the index. The click listener uses it both as selectedIndex and to
            // read the preset's money.
            itemView.position = i;
            itemView.setId(i);

            // Fixed 30dp height with width fitting the text, and a 20px gap to the right of each
            // preset.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(this, 30));
            layoutParams.rightMargin = 20;
            moneyParent.addView(itemView, layoutParams);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the preset that is already selected does nothing.
                    if(selectedIndex == v.getId()){
                        return;
                    }
                    selectedIndex = v.getId();
                    // Repaints every preset, highlighting only the new selection.
                    for(int k=0;k<moneyViews.size();k++)
                    {
                        TimeItemView childView = moneyViews.get(k);
                        if(k == selectedIndex)
                        {
                            childView.image.setBorderColor(getResources().getColor(R.color.colorMain));
                            childView.text.setTextColor(getResources().getColor(R.color.colorMain));
                        }
                        else{
                            childView.image.setBorderColor(Color.LTGRAY);
                            childView.text.setTextColor(Color.LTGRAY);
                        }
                    }
                    // Tag 1 must be set before setText so the watcher keeps the selection and only
                    // resets the tag. For example, tapping preset 2 sets selectedIndex to 2, then
                    // the tag to 1, then the text, and preset 2 stays highlighted.
                    moneyInput.setTag(1);
                    moneyInput.setText(rechargeList.list.get(v.getId()).money);
                }
            });

            if(item.defaultValue)
            {
                itemView.image.setBorderColor(getResources().getColor(R.color.colorMain));
                itemView.text.setTextColor(getResources().getColor(R.color.colorMain));
                // Tag 0 makes this look like typing to the watcher. If several presets are marked
                // default, each later one removes the earlier one's highlight through the watcher,
                // so the last one stays selected.
                moneyInput.setTag(0);
                moneyInput.setText(item.money);
                // Selected only after setText: this view is not in moneyViews yet, so the watcher
                // must find no preset to deselect.
                selectedIndex = i;
            }
            else {
                itemView.image.setBorderColor(Color.LTGRAY);
                itemView.text.setTextColor(Color.LTGRAY);
            }

            // Added last, after any default handling, so each view's index in moneyViews equals i.
            moneyViews.add(itemView);
        }
    }
}
