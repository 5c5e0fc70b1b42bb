/*
 * One carousel entry holding img, link and txt strings.
 */
package com.norvara.user.model.response;

import com.norvara.user.model.BaseModel;

public class SwiperModel extends BaseModel {
    public String img;
    public String link;
    public String txt;
}
