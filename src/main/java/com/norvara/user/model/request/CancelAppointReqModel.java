/*
 * Request body adding an id and a remark to the base request.
 */
package com.norvara.user.model.request;

public class CancelAppointReqModel extends ReqModel {

    public String id;
    public String remark;

}
