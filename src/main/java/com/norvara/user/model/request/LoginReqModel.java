/*
 * Request body adding mobile, code, wxcode and password strings to the base request.
 */
package com.norvara.user.model.request;

public class LoginReqModel extends ReqModel {

    public String mobile;
    public String code;
    public String wxcode;
    public String password;

}
