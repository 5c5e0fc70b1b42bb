/*
 * One goods entry; price is held as a string, not as a number.
 */
package com.norvara.user.model.response;

import com.norvara.user.model.BaseModel;

public class GoodsModel extends BaseModel {
    public String goods_id;
    public String img;
    public String title;
    public String price;
    public String link;
}
