/*
 * Response whose data is a plain list of ArticleModel entries.
 */
package com.norvara.user.model.response;

import java.util.List;

public class ArticleResModel extends ResModel {
    public List<ArticleModel> data;
}
