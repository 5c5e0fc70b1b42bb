/*
 * Upload response giving the stored image's url, path and file name.
 */
package com.norvara.user.model.response;

public class UploadResModel extends ResModel {
    public UploadModel data;

    public class UploadModel {
        public String img_url;
        public String img_path;
        public String file_name;
    }
}
