package com.norvara.user.main.my.medical;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvara.user.R;
import com.norvara.user.model.response.MedicalDetailResModel;

/**
 * One row of the fee tab: row number, item name, quantity and amount, with a line below.
 */
public class FeeItemView extends LinearLayout {

    private TextView keyView;
    private TextView nameView;
    private TextView numView;
    private TextView moneyView;

    public FeeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.fee_item_view, this);

        keyView = (TextView) findViewById(R.id.fee_key);
        nameView = (TextView) findViewById(R.id.fee_name);
        numView = (TextView) findViewById(R.id.fee_num);
        moneyView = (TextView) findViewById(R.id.fee_money);
    }

    // Values are shown as received; a missing one leaves its column empty.
    public void bind(MedicalDetailResModel.SFModel fee) {
        keyView.setText(fee.key == null ? "" : fee.key + ".");
        nameView.setText(fee.t_name);
        numView.setText(fee.t_num);
        moneyView.setText(fee.t_money);
    }
}
