/*
 * Recharge submit response: the pay amount and order number plus wxpay_param, a RechargeWXParams
 * block of payment parameters.
 */
package com.norvara.user.model.response;

import com.google.gson.annotations.SerializedName;

public class RechargeSubmitResModel extends ResModel {
    public RechargeInfoModel data;

    public class RechargeInfoModel {
        public String pay_money;
        public String order_sn;
        public RechargeWXParams wxpay_param;
    }

    public class RechargeWXParams {
        public String appid;
        public String partnerid;
        public String prepayid;
        /**
         * package is a Java keyword, so the JSON key package is mapped onto packageValue.
         */
        @SerializedName("package")
        public String packageValue;
        public String noncestr;
        /**
         * timestamp is kept as a string, like every other parameter in this block.
         */
        public String timestamp;
        public String sign;
    }
}
