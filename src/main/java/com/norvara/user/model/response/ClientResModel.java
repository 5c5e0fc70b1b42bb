/*
 * Client configuration response: a download url, a version string and several url and app id
 * strings, all held as plain strings in data.
 */
package com.norvara.user.model.response;

public class ClientResModel extends ResModel {
    public ClientModel data;

    public class ClientModel {
        public String downurl;
        public String version;
        public String server_xieyi;
        public String open_wx_appid;
        public String open_wx_appsecret;
        public String xieyi_h5_url;
        public String yinsi_h5_url;
        public String jiuzhen_url;
        public String shop_url;
    }

}
