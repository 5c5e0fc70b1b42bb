/*
 * Home response combining one banner SwiperModel with swiper, article, doctor and best-goods lists
 * built from the shared entry models.
 */
package com.norvara.user.model.response;

import java.util.List;

public class HomeResModel extends ResModel {
    public HomeModel data;

    public class HomeModel {
        public SwiperModel banner;
        public List<SwiperModel> swiper_list;
        public List<ArticleModel> article_list;
        public List<DocterModel> doctor_list;
        public List<GoodsModel> best_list;
    }
}
