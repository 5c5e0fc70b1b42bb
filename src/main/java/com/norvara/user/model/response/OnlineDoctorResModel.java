/*
 * Online-doctor response pairing userID and doctor_id with an imStatus string and a nested
 * OnlineStatusModel result.
 */
package com.norvara.user.model.response;

public class OnlineDoctorResModel extends ResModel {
    public OnlineDoctorModel data;

    public class OnlineDoctorModel {
        public String userID;
        public String doctor_id;
        public String imStatus;
        public OnlineStatusModel imCheckResult;
    }

    public class OnlineStatusModel {
        /**
         * These fields keep capitalised names, unlike the snake_case fields elsewhere.
         */
        public String To_Account;
        public String State;
        public String Status;
    }
}
