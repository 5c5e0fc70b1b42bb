/*
 * Search response: data names the tab and holds its int page number and a list of mixed results.
 */
package com.norvara.user.model.response;

import java.util.List;

public class SearchResModel extends ResModel {
    public SearchModel data;

    public class SearchModel {
        public String tab_id;
        public List<ArticleOrGoodsModel> list;
        public int page;
    }

    /**
     * Each entry may be an article or a goods item, so article fields and goods fields sit side by
     * side and those absent from an entry stay null; it uses link where ArticleModel uses
     * article_link.
     */
    public class ArticleOrGoodsModel {
        public String article_id;
        public String img;
        public String article_title;
        public String article_desc;
        public String article_pic;
        public String link;
        public String article_author;
        public String article_time;
        public String web_link;

        public String goods_id;
        public String title;
        public String price;
    }
}
