// Stand-in for Huawei AppGallery Connect config (HMS, a device service not served here): there
// is no agconnect-services.json, so every value is "".
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {

    private AGConnectServicesConfig() {
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    public String getString(String path) {
        return "";
    }
}
