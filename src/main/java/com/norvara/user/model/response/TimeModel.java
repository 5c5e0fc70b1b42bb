/*
 * One time entry with its allow_yuyue flag, which reads false when unset.
 */
package com.norvara.user.model.response;

import com.norvara.user.model.BaseModel;

public class TimeModel extends BaseModel {
    public String time;
    public boolean allow_yuyue;
}
