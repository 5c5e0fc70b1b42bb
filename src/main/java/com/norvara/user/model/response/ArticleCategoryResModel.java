/*
 * Article category response: a list of CategoryModel entries plus default_cate_id, held as a
 * category id string.
 */
package com.norvara.user.model.response;

import java.util.List;

public class ArticleCategoryResModel extends ResModel {
    public ArticleCategoryList data;

    public class ArticleCategoryList {
        public List<CategoryModel> cate_list;
        public String default_cate_id;
    }
}
