/*
 * Recharge options response: the balance string, whether free amount entry is allowed, and a list
 * of MoneyModel options.
 */
package com.norvara.user.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RechargeResModel extends ResModel {
    public RechargeListModel data;

    public class RechargeListModel {
        public String user_yue_money;
        //是否允许录入金额 false不允许 true允许
        public boolean enter_money;
        public List<MoneyModel> list;
    }

    public class MoneyModel {
        public String cz_id;
        public String money;
        public String back;
        /**
         * default is a Java keyword, so the JSON key default is mapped onto defaultValue; it reads
         * false when unset.
         */
        @SerializedName("default")
        public boolean defaultValue;
    }
}
