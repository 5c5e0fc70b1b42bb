/*
 * Builds one styled text block for the assay tab, listing lab results with each assay's pictures
 * embedded inline. The list comes in through the constructor and is stored as JSON in the
 * arguments. onCreateView decodes it back from those arguments rather than using the field, so an
 * instance recreated through the empty constructor renders the same data. Each assay adds a bold
 * black 16dp header line, one indented line per result with its reference range in parentheses,
 * one image span per picture, and a blank line.
 */
package com.norvara.user.main.my.medical;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvara.user.R;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.common.DensityUtils;
import com.norvara.user.common.InlineImageLoader;
import com.norvara.user.model.response.MedicalDetailResModel;

import java.util.List;

public class AssayFragment extends androidx.fragment.app.Fragment {
    private View rootView;

    private TextView contentView;

    /**
     * Set by the constructor but replaced in onCreateView by the copy decoded from the arguments,
     * and the decoded copy is what gets rendered.
     */
    private List<MedicalDetailResModel.HYModel> hyResults;

    /**
     * Used when the fragment manager recreates the fragment; it depends on the arguments written
     * by the other constructor still being attached.
     */
    public AssayFragment(){}

    public AssayFragment(List<MedicalDetailResModel.HYModel> list){
        super();
        this.hyResults = list;
        // kept in the arguments too, so the fragment manager can rebuild it after rotation or process death
        Bundle args = new Bundle();
        args.putString("list", new Gson().toJson(list));
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The TypeToken keeps the generic element type, so Gson builds HYModel objects rather than
        // generic maps.
        hyResults = new Gson().fromJson(getArguments().getString("list"), new TypeToken<List<MedicalDetailResModel.HYModel>>(){}.getType());
        rootView = inflater.inflate(R.layout.medical_fragment3,container,false);

        contentView = (TextView)rootView.findViewById(R.id.content);

        SpannableStringBuilder builder = new SpannableStringBuilder("");

        for (int i = 0;i < hyResults.size();i++){
            MedicalDetailResModel.HYModel item = hyResults.get(i);
            // Parts are joined without separators: key 1, assay_name A, assay_num 2 and assay_unit
            // x give "1. A2x" followed by a newline.
            String content = item.key + ". " + item.assay_name + item.assay_num + item.assay_unit +"\n";

            builder.append(content);

            // Start is the first place the header text occurs in the text built so far, and end
            // adds its length, so the three spans below cover the header and its newline.
            int start = builder.toString().indexOf(content);
            int end = builder.toString().indexOf(content) + content.length();

            builder.setSpan(new ForegroundColorSpan(Color.BLACK), start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // With the dip flag true, 16 is read as density-independent pixels, not raw pixels.
            builder.setSpan(new AbsoluteSizeSpan(16,true), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


            for (int val_i = 0;val_i < item.result.size();val_i++){
                MedicalDetailResModel.HYResultModel valItem = item.result.get(val_i);
                // Result lines get no spans, so they keep the TextView's own style; the two
                // leading spaces indent them under their header.
                builder.append("  " + valItem.key + ". " + valItem.name + ": " + valItem.val + "("+ valItem.reference_value +")\n");
            }

            for (int img_i = 0;img_i < item.img_list.size();img_i++){
                // The screen width is passed through DensityUtils.pxToDp and doubled. The same
                // number goes to the loader and is then used as a pixel width in setBounds.
                int sideLen = DensityUtils.pxToDp(getContext(), CommonUtils.getDisplayMetrics(getActivity()).widthPixels)*2;
                Drawable imageDrawable = new InlineImageLoader(contentView, getContext(), sideLen).load(item.img_list.get(img_i));
                // Height keeps the picture's aspect ratio, and 1.0f forces float division: a 200
                // by 100 drawable with sideLen 720 gets bounds of 720 by 360.
                imageDrawable.setBounds(0, 0, sideLen, (int) (sideLen * ((1.0f * imageDrawable.getIntrinsicHeight() / imageDrawable.getIntrinsicWidth()))));
                ImageSpan imageSpan = new ImageSpan(imageDrawable,ImageSpan.ALIGN_BASELINE);
                // An ImageSpan draws over the characters it covers, so a single placeholder space
                // is appended and the span is set on just that last character.
                builder.append(" ");
                builder.setSpan(imageSpan, builder.length() - 1,builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            builder.append("\n");
        }

        contentView.setText(builder);
        return rootView;
    }

}
