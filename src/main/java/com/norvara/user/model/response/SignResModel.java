/*
 * Sign response carrying type and number, both as strings.
 */
package com.norvara.user.model.response;

public class SignResModel extends ResModel {
    public SignModel data;

    public class SignModel {
        public String type;
        public String number;
    }
}
