/*
 * Request body adding a single imei string to the base request.
 */
package com.norvara.user.model.request;

public class ClientReqModel extends ReqModel {

    public String imei;

}
