/*
 * Response whose data is a list of ConsumpModel records; number and add_time are strings and need
 * parsing before any arithmetic or date use.
 */
package com.norvara.user.model.response;

import java.util.List;

public class ConsumpResModel extends ResModel {
    public List<ConsumpModel> data;

    public class ConsumpModel {
        public String type;
        public String number;
        public String remark;
        public String add_time;
        public String tag;
        public String tag_txt;
    }
}
