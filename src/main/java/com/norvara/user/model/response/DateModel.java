/*
 * One selectable date with its week text and an int status.
 */
package com.norvara.user.model.response;

import com.norvara.user.model.BaseModel;

public class DateModel extends BaseModel{
    public String date;
    public String week;
    public int status;
    //是否选中
    public boolean selected;
}
