/*
 * Carries the about-page response: a logo, a name and company phone, email, address and
 * description texts, all held as strings in data.
 */
package com.norvara.user.model.response;

public class AboutResModel extends ResModel {
    public AboutModel data;

    public class AboutModel {
        public String logo;
        public String name;
        public String company_tel;
        public String company_email;
        public String company_address;
        public String company_desc;
    }
}
