// Stand-in for Huawei HMS push tokens (HMS, a device service not served here): HMS is not
// supported, so no token is ever given.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException("HMS push is not supported on this device");
    }
}
