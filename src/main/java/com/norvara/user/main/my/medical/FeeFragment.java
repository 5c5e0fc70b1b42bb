/*
 * Shows the fee tab: an amount-due line, an amount-received line, and then one FeeItemView row per
 * entry in the visit's sf_list. As in the other detail tabs, the detail is kept as JSON in the
 * arguments and decoded again in onCreateView, so the empty constructor used on recreation yields
 * the same view.
 */
package com.norvara.user.main.my.medical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvara.user.R;
import com.norvara.user.model.response.MedicalDetailResModel;

public class FeeFragment extends androidx.fragment.app.Fragment {
    private MedicalDetailResModel.MedicalDetailModel detail;
    private View rootView;
    private LinearLayout feeContainer;
    public FeeFragment(){}

    public FeeFragment(MedicalDetailResModel.MedicalDetailModel detail){
        super();
        this.detail = detail;
        // kept in the arguments too, so the fragment manager can rebuild it after rotation or process death
        Bundle args = new Bundle();
        args.putString("detail", new Gson().toJson(detail));
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        detail = new Gson().fromJson(getArguments().getString("detail"), MedicalDetailResModel.MedicalDetailModel.class);
        rootView = inflater.inflate(R.layout.medical_fragment4,container,false);
        feeContainer = (LinearLayout)rootView.findViewById(R.id.contentparent);
        TextView yinshou = (TextView)rootView.findViewById(R.id.yinshou);
        TextView shishou = (TextView)rootView.findViewById(R.id.shishou);

        // Amounts are concatenated exactly as stored in the model, with no number formatting.
        yinshou.setText("应收 " + detail.sf_all_money);
        shishou.setText("实收 " + detail.money_shiji);

        for (int i = 0;i < detail.sf_list.size();i++){
            // Rows are added to the freshly inflated container each time the view is created, so
            // they do not pile up across view recreations.
            FeeItemView item = new FeeItemView(getContext(),null);
            item.bind(detail.sf_list.get(i));
            feeContainer.addView(item);
        }

        return rootView;
    }
}
