/*
 * Request body adding nickname, verification code, mobile and password strings.
 */
package com.norvara.user.model.request;

public class EditInfoReqModel extends ReqModel {

    public String nickname;
    public String code;
    public String mobile;
    public String password;

}
