/*
 * One article entry extending BaseModel, reused by the ArticleResModel and HomeResModel lists;
 * every field is a string, including article_time.
 */
package com.norvara.user.model.response;

import com.norvara.user.model.BaseModel;

public class ArticleModel extends BaseModel {
    public String article_id;
    public String img;
    public String article_title;
    public String article_desc;
    public String article_pic;
    public String article_link;
    public String article_author;
    public String article_time;
    public String web_link;
}
