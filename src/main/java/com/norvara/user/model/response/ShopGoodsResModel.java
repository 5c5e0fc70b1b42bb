/*
 * Response whose data is a plain list of GoodsModel entries.
 */
package com.norvara.user.model.response;

import java.util.List;

public class ShopGoodsResModel extends ResModel {
    public List<GoodsModel> data;
}
