/*
 * Shows the diagnosis tab as five unstyled text fields from the visit detail: symptom,
 * illnesshistory, symptomhistory, physiqueinspect and chubu_diagnosis. Like the other tabs, it
 * keeps the detail as JSON in its arguments and decodes it again in onCreateView, so a recreated
 * instance renders the same content.
 */
package com.norvara.user.main.my.medical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvara.user.R;
import com.norvara.user.model.response.MedicalDetailResModel;

public class MedicalInfoFragment extends androidx.fragment.app.Fragment {
    private View rootView;

    private TextView symptomView,illnessHistoryView,
            symptomHistoryView,physiqueView,diagnosisView;

    /**
     * Overwritten in onCreateView by the copy decoded from the arguments.
     */
    private MedicalDetailResModel.MedicalDetailModel detail;

    public MedicalInfoFragment(){}

    public MedicalInfoFragment(MedicalDetailResModel.MedicalDetailModel detail){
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
        rootView = inflater.inflate(R.layout.medical_fragment1,container,false);

        // The layout ids are numbered content1 to content5; the assignments below fix which field
        // fills which slot.
        symptomView = (TextView)rootView.findViewById(R.id.content1);
        illnessHistoryView = (TextView)rootView.findViewById(R.id.content2);
        symptomHistoryView = (TextView)rootView.findViewById(R.id.content3);
        physiqueView = (TextView)rootView.findViewById(R.id.content4);
        diagnosisView = (TextView)rootView.findViewById(R.id.content5);

        // TextView.setText shows a null field as empty text, so a missing value leaves its slot
        // blank.
        symptomView.setText(detail.symptom);
        illnessHistoryView.setText(detail.illnesshistory);
        symptomHistoryView.setText(detail.symptomhistory);
        physiqueView.setText(detail.physiqueinspect);
        diagnosisView.setText(detail.chubu_diagnosis);

        return rootView;
    }

}
