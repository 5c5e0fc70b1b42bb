/*
 * Request body with order number, order type, pay mode, and success and failure URLs.
 */
package com.norvara.user.model.request;

public class H5PayReqModel extends ReqModel {

    public String order_sn;
    public String order_type;
    public String pay_mode;
    public String success_url;
    public String fail_url;

}
