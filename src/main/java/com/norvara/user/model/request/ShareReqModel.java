/*
 * Request body adding share_id and share_type strings to the base request.
 */
package com.norvara.user.model.request;

public class ShareReqModel extends ReqModel {

    public String share_id;
    public String share_type;

}
