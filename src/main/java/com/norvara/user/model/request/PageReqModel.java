/*
 * Paging request body; page and limit are strings, alongside category, keyword, log type, tab and
 * date fields.
 */
package com.norvara.user.model.request;

public class PageReqModel extends ReqModel {

    public String page;
    public String cate_id;
    public String keyword;
    public String log_type;
    public String tab_id;
    public String date;
    public String limit;
}
