/*
 * Paged coupon response: data holds one page of CouponModel entries together with its page number.
 */
package com.norvara.user.model.response;

import java.util.List;

public class CouponResModel extends ResModel {
    public CouponPageModel data;

    public class CouponPageModel {
        public List<CouponModel> list;
        /**
         * page is an int, so it reads 0 when unset.
         */
        public int page;
    }

    public class CouponModel {
        public String coupon_id;
        /**
         * money is a string and must be parsed before any arithmetic.
         */
        public String money;
        public String begin_date;
        public String end_date;
        public String remark;
        public String except_txt;
        public int status;
    }
}
