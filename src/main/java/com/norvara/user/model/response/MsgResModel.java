/*
 * Paged message response: data holds a MsgModel list and its int page; each message has an int
 * status and its create_time as a string.
 */
package com.norvara.user.model.response;

import java.util.List;

public class MsgResModel extends ResModel {
    public MsgPageModel data;

    public class MsgPageModel {
        public List<MsgModel> list;
        public int page;
    }

    public class MsgModel {
        public String id;
        public String msg_title;
        public String msg_body;
        public String create_time;
        public int status;
    }
}
