/*
 * Holds and fills one doctor row: the constructor looks up the avatar, name, work, tips, status
 * and appointment views once and gives the card its rounded backgrounds, and bind then writes one
 * DocterModel into them. bind has to run each time the holder is shown, because it rebuilds the
 * label chips from scratch and switches the status colours and the button's enabled state by the
 * doctor's status.
 */
package com.norvara.user.main.home;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.model.response.DocterModel;
import com.makeramen.roundedimageview.RoundedImageView;

public class DoctorViewHolder extends RecyclerView.ViewHolder {

    //头像
    public RoundedImageView avatar;
    //标签父布局，注意是LinearLayout
    public LinearLayout labelLayout;
    /**
     * Stored by bind exactly as passed; HomeAdapter passes null here.
     */
    public String clinicId;
    //姓名
    public TextView nameView;
    public TextView workView;
    //说明
    public TextView tipsView;
    //当前状态
    public TextView statusView;
    //预约按钮
    public Button appointButton;

    /**
     * Last doctor passed to bind, null until the first bind; click handlers added by subclasses
     * read it.
     */
    public DocterModel doctor;

    private Context context;

    /**
     * The context is kept for resource colours, image loading and for creating the label views in
     * bind.
     */
    public DoctorViewHolder(View itemView,Context context) {
        super(itemView);
        this.context = context;
        this.avatar = (RoundedImageView)itemView.findViewById(R.id.img);
        this.labelLayout = (LinearLayout)itemView.findViewById(R.id.labelParent);
        this.nameView = (TextView)itemView.findViewById(R.id.name);
        this.workView = (TextView)itemView.findViewById(R.id.work);
        this.tipsView = (TextView)itemView.findViewById(R.id.tips);
        this.statusView = (TextView)itemView.findViewById(R.id.medicalstatus);
        this.appointButton = (Button)itemView.findViewById(R.id.btn_yuyue);

        // Backgrounds are set once here. The status label's and appoint button's backgrounds are
        // redone in bind because their colour depends on status.
        CommonUtils.setRoundBackground(context,(LinearLayout)itemView.findViewById(R.id.bg),15,context.getResources().getColor(R.color.color_white));
        CommonUtils.setRoundBackground(context,this.statusView,5,context.getResources().getColor(R.color.colorMain));
    }

    public void bind(DocterModel doctor,String clinicId){
        this.doctor = doctor;
        this.clinicId = clinicId;

        CommonUtils.loadImage(this.context,this.avatar,true,doctor.img);
        this.nameView.setText(doctor.name);
        this.workView.setText(doctor.label);
        this.tipsView.setText(doctor.details);
        // Status 0 means off duty ("休诊"), grey, with the button disabled; any other value, e.g. 1
        // or 2, counts as on duty ("出诊"), turns the label and button the main colour and enables
        // the button.
        this.statusView.setText(doctor.status==0?"休诊":"出诊");
        CommonUtils.setRoundBackground(context,this.statusView,5,doctor.status==0?Color.LTGRAY:this.context.getResources().getColor(R.color.colorMain));
        CommonUtils.setRoundBackground(context,this.appointButton,23,doctor.status==0?Color.LTGRAY:this.context.getResources().getColor(R.color.colorMain));
        this.appointButton.setEnabled(doctor.status!=0);
        //此处处理标签
        this.labelLayout.removeAllViews();
        for(int i=0;i<doctor.label_list.size();i++){
            TextView textView=new TextView(this.context);
            textView.setBackgroundColor(Color.parseColor("#FEE6C3"));
            textView.setTextColor(this.context.getResources().getColor(R.color.colorOrange));
            textView.setTextSize(14);
            textView.setText(doctor.label_list.get(i));
            // setPadding takes pixels while setTextSize(14) is in sp, so the 7 px side padding
            // does not scale with the text.
            textView.setPadding(7,0,7,0);

            // Each chip wraps its text width but fills the row height; the 10 px right margin
            // spaces the chips apart.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.rightMargin=10;
            this.labelLayout.addView(textView,params);
        }
    }
}
