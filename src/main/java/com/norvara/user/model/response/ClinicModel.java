/*
 * One clinic entry with contact, address and city fields and its own list of DocterModel entries.
 */
package com.norvara.user.model.response;

import com.norvara.user.model.BaseModel;

import java.util.List;

public class ClinicModel extends BaseModel {
    public String clinic_id;
    public String clinic_name;
    public String short_name;
    /**
     * juli is an int, so an unset value reads 0 rather than null.
     */
    public int juli;
    public String main_people;
    public String main_tel;
    public String clinic_number;
    public String address;
    public String city_code;
    public List<DocterModel> doctor_list;
}
