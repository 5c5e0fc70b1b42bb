/*
 * Request body adding cz_id, money and clinic_id strings to the base request.
 */
package com.norvara.user.model.request;

public class RechargeReqModel extends ReqModel {

    public String cz_id;
    public String money;
    public String clinic_id;

}
