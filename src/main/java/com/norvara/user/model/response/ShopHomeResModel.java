/*
 * Shop home response combining a CategoryModel list with a SwiperModel list.
 */
package com.norvara.user.model.response;

import java.util.List;

public class ShopHomeResModel extends ResModel {
    public ShopHomeModel data;

    public class ShopHomeModel {
        public List<CategoryModel> cate_list;
        public List<SwiperModel> swiper_list;
    }
}
