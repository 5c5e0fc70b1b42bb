/*
 * Response whose data is a list of appointment records, one AppointRecordModel each, carrying
 * clinic, date, time, doctor and status fields.
 */
package com.norvara.user.model.response;

import java.util.List;

public class AppointRecordsResModel extends ResModel {
    public List<AppointRecordModel> data;

    public class AppointRecordModel {
        public String id;
        public String name;
        public String sn;
        public String clinic_name;
        public String date;
        public String time;
        public String doctor_label;
        public String doctor_name;
        public String doctor_img;
        public String phone;
        public String desc;
        /**
         * Numeric status code, with status_txt holding its display text; an unset int reads 0.
         */
        public int status;
        public String status_txt;
    }
}
