/*
 * Payment code response: time strings, a remark, and the code both as a picture url and as a raw
 * string.
 */
package com.norvara.user.model.response;

public class PaymentCodeResModel extends ResModel {
    public PaymentCodeModel data;

    public class PaymentCodeModel {
        public String time;
        public String except_time;
        public String except_time_str;
        public String remark;
        public String code_pic_url;
        public String code_str;
    }
}
