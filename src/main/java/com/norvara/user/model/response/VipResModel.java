/*
 * Membership card response: data holds a card list and a remark, and both inner classes extend
 * BaseModel and implement Serializable.
 */
package com.norvara.user.model.response;

import com.norvara.user.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class VipResModel extends ResModel {
    public VipListModel data;

    public class VipListModel extends BaseModel implements Serializable {
        public List<VipModel> card_list;
        public String card_remark;
    }

    public class VipModel extends BaseModel implements Serializable {
        //会籍卡号
        public String card_num;
        public String except_date;
        public String active_clinic_name;
        /**
         * status is an int code with status_txt as its text; it reads 0 when unset.
         */
        public int status;
        public String status_txt;
        public String turn_link;
        public String qrcode_url;
    }

}
