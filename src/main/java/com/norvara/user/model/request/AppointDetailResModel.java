/*
 * Response model whose data carries doctor and clinic details plus lists of date and time entries.
 */
package com.norvara.user.model.request;

import com.norvara.user.model.response.ClinicModel;
import com.norvara.user.model.response.DateModel;
import com.norvara.user.model.response.DocterModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.model.response.TimeModel;

import java.util.List;

public class AppointDetailResModel extends ResModel {

    public AppointDetailModel data;

    /**
     * Declared as an inner class, so each instance belongs to an enclosing AppointDetailResModel.
     */
    public class AppointDetailModel {
        public DocterModel doctor_info;
        public ClinicModel clinic_info;
        public List<DateModel> date_list;
        public List<TimeModel> time_list;
    }

}
