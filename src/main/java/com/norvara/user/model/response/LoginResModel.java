/*
 * Login response carrying userID, userSig and apptoken, with need_bindwx and need_bindtel held as
 * strings rather than booleans.
 */
package com.norvara.user.model.response;

public class LoginResModel extends ResModel{

    public LoginData data;

    public class LoginData {
        public String userID;
        public String userSig;
        public String apptoken;
        public String need_bindwx;
        public String need_bindtel;
    }

}
