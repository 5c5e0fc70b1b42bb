/*
 * User profile response with balance, give_money and point as strings, plus sign-in and vip flags.
 */
package com.norvara.user.model.response;

public class UserInfoResModel extends ResModel {
    public UserInfoModel data;

    public class UserInfoModel {
        public String user_id;
        public String avatar;
        public String name;
        public String mobile;
        public String money;
        public String give_money;
        public String point;
        public boolean today_sign;
        /**
         * is_vip is a boxed Boolean and may be null, so unboxing it unchecked throws
         * NullPointerException.
         */
        public Boolean is_vip;
    }
}
