/*
 * One tab with an id, a name and an int count that reads 0 when unset.
 */
package com.norvara.user.model.response;

import com.norvara.user.model.BaseModel;

public class TabModel extends BaseModel {
    public String tab_id;
    public String tab_name;
    public int count;
}
