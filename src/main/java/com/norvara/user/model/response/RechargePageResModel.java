/*
 * Response whose data is a list of RechargeModel records; money and zs_money are strings and need
 * parsing before any sum.
 */
package com.norvara.user.model.response;

import java.util.List;

public class RechargePageResModel extends ResModel {
    public List<RechargeModel> data;

    public class RechargeModel {
        public String uid;
        public String money;
        public String zs_money;
        public String order_sn;
        public String add_time;
    }
}
