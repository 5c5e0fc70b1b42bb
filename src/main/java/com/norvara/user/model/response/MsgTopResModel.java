/*
 * A single top message with title, desc and img strings.
 */
package com.norvara.user.model.response;

public class MsgTopResModel extends ResModel {
    public MsgTopModel data;

    public class MsgTopModel {
        public String title;
        public String desc;
        public String img;
    }
}
