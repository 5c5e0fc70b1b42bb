/*
 * Response whose data is a list of MedicalModel visit summaries, each with an info_link plus
 * patient, clinic, doctor and amount strings.
 */
package com.norvara.user.model.response;

import java.util.List;

public class MedicalPageResModel extends ResModel {
    public List<MedicalModel> data;

    public class MedicalModel {
        public String visit_id;
        //子女ID
        public String children_id;
        public String user_number;
        public String user_name;
        //就诊类型
        public int visit_type;
        public String visit_type_txt;
        public String img;
        public String info_link;
        public String lable_name;
        public String clinic_name;
        public String date_time;
        public String nickname;
        public String short_name;
        public String money_shiji;
    }
}
