/*
 * Medical record detail response. data holds text fields for history, symptoms and diagnosis,
 * amounts as strings, and five lists of line items, each typed by its own inner class: ZLModel,
 * ZYModel (which nests ZYListModel rows), SFModel, HYModel (which nests HYResultModel rows and
 * image urls) and XYModel. Each line item carries its own key string.
 */
package com.norvara.user.model.response;

import java.util.List;

public class MedicalDetailResModel extends ResModel {
    public MedicalDetailModel data;

    public class MedicalDetailModel {
        public String illnesshistory;
        public String chubu_diagnosis;
        public String symptom;
        public String symptomhistory;
        public String physiqueinspect;
        public String disposalidea;
        /**
         * sf_all_money and money_shiji are strings, so parse them before comparing or summing.
         */
        public String sf_all_money;
        public String money_shiji;
        public String doctor_name;
        public String short_name;
        public String create_time;
        public String visit_type_txt;
        public List<ZLModel> zl_list;
        /**
         * zy_list_count is a separate int that nothing here ties to the size of zy_list; it reads
         * 0 when unset.
         */
        public int zy_list_count;
        public List<ZYModel> zy_list;
        public List<SFModel> sf_list;
        public List<HYModel> hy_list;
        public List<XYModel> xy_list;
    }

    public class ZLModel {
        public String key;
        public String teratment_name;
        public String zl_num;
        public String zl_unit;
    }

    public class ZYModel {
        public String use_txt;
        public String user_waring;

        /**
         * Each ZYModel groups its drug rows in data_list; page is a string here, unlike the int
         * page fields in the paged responses.
         */
        public List<ZYListModel> data_list;
        public String page;
    }

    public class ZYListModel {
        public String key;
        public String drugs_name;
        public String zy_number;
        public String zy_unit;
    }

    public class SFModel {
        public String key;
        public String t_num;
        public String t_name;
        public String t_money;
    }

    public class HYModel {
        public String key;
        public String assay_name;
        public String assay_num;
        public String assay_unit;
        /**
         * result holds the HYResultModel rows for this item, each with val and reference_value as
         * strings.
         */
        public List<HYResultModel> result;
        public List<String> img_list;
    }

    public class HYResultModel {
        public String key;
        public String val;
        public String reference_value;
        public String name;
    }

    public class XYModel {
        public String key;
        public String xy_num;
        public String xy_unit;
        public String one_txt;
        public String drugs_name;
    }
}
