/*
 * One category entry, shared by the article-category and shop-home responses.
 */
package com.norvara.user.model.response;

import com.google.gson.annotations.SerializedName;
import com.norvara.user.model.BaseModel;

public class CategoryModel extends BaseModel {
    public String cate_id;
    public String cate_name;
    public String cate_img;
    /**
     * default is a Java keyword, so the JSON key default is mapped onto defaultValue.
     */
    @SerializedName("default")
    public String defaultValue;
    public String h5_link;
}
