/*
 * Search hints response: a list of hot words and a list of TabModel result tabs.
 */
package com.norvara.user.model.response;

import java.util.List;

public class SearchHotsResModel extends ResModel {
    public HotsListModel data;

    public class HotsListModel {
        public List<String> hot_word_list;
        public List<TabModel> result_tablist;
    }
}
