/*
 * Withdrawal submit response whose data returns only the order_sn.
 */
package com.norvara.user.model.response;

public class WithdrawalSubmitResModel extends ResModel {
    public WithdrawalSubmitModel data;

    public class WithdrawalSubmitModel {
        public String order_sn;
    }
}
