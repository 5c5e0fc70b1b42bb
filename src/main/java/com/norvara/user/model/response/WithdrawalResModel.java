/*
 * Withdrawal form response: account and bank details, the allowed and current amounts as strings,
 * an edit flag, and remark, str_ids and token strings.
 */
package com.norvara.user.model.response;

public class WithdrawalResModel extends ResModel {
    public WithdrawalModel data;

    public class WithdrawalModel {
        public String name;
        public String bank_name;
        public String card;
        //可提现金额
        public String allow_money;
        //本次提现金额
        public String total;
        //本次提现金额它输入框是否可以编辑 是 "edit_money": true, 否 "edit_money": false
        public boolean edit_money;
        public String remark;
        public String str_ids;
        public String token;
    }
}
