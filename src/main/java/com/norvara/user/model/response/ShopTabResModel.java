/*
 * Response whose data is a plain list of TabModel entries.
 */
package com.norvara.user.model.response;

import java.util.List;

public class ShopTabResModel extends ResModel {
    public List<TabModel> data;
}
