/*
 * Menu response: an order link plus extend_menu, a list of MenuModel entries, each with name, link
 * and icon strings.
 */
package com.norvara.user.model.response;

import java.util.List;

public class MenuResModel extends ResModel {
    public MenuData data;

    public class MenuData {
        //订单链接
        public String order_link;
        public List<MenuModel> extend_menu;
    }

    public class MenuModel {
        public String menu_name;
        public String menu_link;
        public String menu_icon;
    }
}
