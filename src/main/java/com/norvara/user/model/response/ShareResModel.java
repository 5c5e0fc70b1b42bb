/*
 * Share content response with title, desc, url and img strings.
 */
package com.norvara.user.model.response;

public class ShareResModel extends ResModel {
    public ShareInfo data;

    public class ShareInfo {
        public String title;
        public String desc;
        public String url;
        public String img;
    }
}
