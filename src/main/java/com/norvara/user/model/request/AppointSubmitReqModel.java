/*
 * Request body carrying contact, doctor, clinic, date and time fields, all strings; it inherits
 * the token and nonce from ReqModel.
 */
package com.norvara.user.model.request;

public class AppointSubmitReqModel extends ReqModel {

    public String phone;
    public String name;
    public String sn;
    public String datetime;
    public String desc;
    public String clinic_id;
    public String doctor_id;
    public String doctor_name;
    public String date;
    public String time;
    public String clinic_name;

}
