/*
 * Request body adding children_id and visit_id strings to the base request.
 */
package com.norvara.user.model.request;

public class MedicalDetailReqModel extends ReqModel {

    public String children_id;
    public String visit_id;

}
