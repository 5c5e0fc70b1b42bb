/*
 * Builds the treatment tab as one text with up to three sections, each added only when its list is
 * non-empty and each opening with a four-character heading and a blank line. The sections list
 * zl_list items with number and unit, then xy_list drugs with their one_txt, then zy_list groups,
 * each with its use_txt, a user_waring line and indented ingredient lines. The headings are then
 * found in the finished text and styled black, bold and 16dp. As in the other detail tabs, the
 * detail travels through the arguments as JSON.
 */
package com.norvara.user.main.my.medical;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvara.user.R;
import com.norvara.user.model.response.MedicalDetailResModel;

public class TreatmentFragment extends androidx.fragment.app.Fragment {

    private View rootView;

    private TextView contentView;

    private MedicalDetailResModel.MedicalDetailModel detail;

    public TreatmentFragment(){}

    public TreatmentFragment(MedicalDetailResModel.MedicalDetailModel detail){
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
        rootView = inflater.inflate(R.layout.medical_fragment2,container,false);

        contentView = (TextView)rootView.findViewById(R.id.content);

        // Built as a plain String and then wrapped in a SpannableString, so offsets found in it
        // match the displayed characters.
        String text = new String();
        if (detail.zl_list.size() > 0){
            text +=  "治疗项目\n\n";
            for (int i= 0;i < detail.zl_list.size();i++){
                MedicalDetailResModel.ZLModel item = detail.zl_list.get(i);
                // Parts are joined without spaces: key 2, teratment_name T, zl_num 5 and zl_unit x
                // give "2. T5x".
                text += item.key+ ". " + item.teratment_name + item.zl_num + item.zl_unit + "\n";
            }
            // Two newlines close a section, leaving a gap before the next heading.
            text += "\n\n";
        }

        if (detail.xy_list.size() > 0){
            text +=  "西药处方\n\n";
            for (int i= 0;i < detail.xy_list.size();i++){
                MedicalDetailResModel.XYModel item = detail.xy_list.get(i);
                text += item.key+ ". " + item.drugs_name + item.one_txt + "\n";
            }
            text += "\n\n";
        }

        if (detail.zy_list.size() > 0){
            text +=  "中药处方\n\n";
            for (int i= 0;i < detail.zy_list.size();i++){
                MedicalDetailResModel.ZYModel item = detail.zy_list.get(i);
                // Groups are numbered by their page field, while drugs and items elsewhere use
                // key.
                text += item.page+ ". " + item.use_txt +"\n";
                text += item.user_waring + "\n";
                for (int j = 0;j < item.data_list.size();j++){
                    MedicalDetailResModel.ZYListModel zyItem = item.data_list.get(j);
                    // Ingredient lines are indented by two spaces under their group.
                    text += "  " + zyItem.key+ ". " + zyItem.drugs_name + zyItem.zy_number +
                            zyItem.zy_unit + "\n";
                }
                // One blank line separates groups; this section gets no extra closing gap because
                // it comes last.
                text += "\n";
            }
        }

        // only the four heading characters are styled, not the line breaks after them
        SpannableString spannableString = new SpannableString(text);
        // Each guard matches the one that added the heading. If the section were absent, indexOf
        // would return -1 and setSpan would throw on the negative start.
        if (detail.zl_list.size() > 0){
            // indexOf matches the heading together with its two newlines, so the search finds only
            // the heading line and not the same characters elsewhere on a line of their own.
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), text.indexOf("治疗项目\n\n"), text.indexOf("治疗项目\n\n") + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(16,true), text.indexOf("治疗项目\n\n"), text.indexOf("治疗项目\n\n") + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("治疗项目\n\n"), text.indexOf("治疗项目\n\n") + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (detail.xy_list.size() > 0){
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), text.indexOf("西药处方\n\n"), text.indexOf("西药处方\n\n") + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(16,true), text.indexOf("西药处方\n\n"), text.indexOf("西药处方\n\n") + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("西药处方\n\n"), text.indexOf("西药处方\n\n") + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (detail.zy_list.size() > 0){
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), text.indexOf("中药处方\n\n"), text.indexOf("中药处方\n\n") + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(16,true), text.indexOf("中药处方\n\n"), text.indexOf("中药处方\n\n") + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("中药处方\n\n"), text.indexOf("中药处方\n\n") + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        contentView.setText(spannableString);
        return rootView;
    }

}
