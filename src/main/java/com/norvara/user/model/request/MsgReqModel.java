/*
 * Request body adding a single id string to the base request.
 */
package com.norvara.user.model.request;

public class MsgReqModel extends ReqModel {

    public String id;

}
