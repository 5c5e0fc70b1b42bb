/*
 * Request body adding coordinates and a datetime, all as strings.
 */
package com.norvara.user.model.request;

public class AppointReqModel extends ReqModel {

    public String latitude;
    public String longitude;
    public String datetime;

}
