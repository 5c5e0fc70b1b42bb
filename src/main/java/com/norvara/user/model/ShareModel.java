/*
 * Plain holder for share identifiers and an integer flag; no behaviour.
 */
package com.norvara.user.model;

public class ShareModel extends BaseModel {

    public String share_id;
    public String share_type;
    public int appshare;

}
