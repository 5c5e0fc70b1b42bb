package com.norvara.user.model.response;

import java.util.List;

/**
 * Response for appointment selection, pairing a list of DateModel entries with a list of
 * ClinicModel entries.
 */
public class AppointListResModel extends ResModel {
    public AppointListModel data;

    public class AppointListModel {
        public List<DateModel> date_list;
        public List<ClinicModel> clinic_list;
    }
}
