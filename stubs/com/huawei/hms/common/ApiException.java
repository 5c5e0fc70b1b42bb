// Stand-in for Huawei HMS's ApiException (HMS, a device service not served here).
package com.huawei.hms.common;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
