/*
 * Request body adding doctor, clinic and datetime strings to the base request.
 */
package com.norvara.user.model.request;

public class AppointDetailReqModel extends ReqModel {

    public String doctor_id;
    public String datetime;
    public String clinic_id;

}
