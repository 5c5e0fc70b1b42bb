/*
 * Request body with its own token field alongside the inherited apptoken, plus amount and bank
 * details.
 */
package com.norvara.user.model.request;

public class WithdrawalReqModel extends ReqModel {

    public String token;
    public String str_ids;
    public String money;
    public String allow_money;
    public String bank_name;
    public String name;
    public String card;

}
