/*
 * One doctor entry, used in clinic and home lists; status is an int, and label text comes as
 * label, label_list and lable_name.
 */
package com.norvara.user.model.response;

import com.norvara.user.model.BaseModel;

import java.util.List;

public class DocterModel extends BaseModel {
    public String doctor_id;
    public String img;
    public String name;
    public String clinic_id;
    public String label;
    public String describe;
    public String details;
    public String banner;
    public String nickname;
    public String mobile;
    public int status;
    /**
     * An unset list stays null, so check it before iterating.
     */
    public List<String> label_list;
    public String lable_name;
}
