/*
 * Common base for the response classes, holding err and msg; each subclass adds its own data
 * field.
 */
package com.norvara.user.model.response;

public class ResModel {
    //成功错误码
    public static final int ErrorCodeSuccess = 0;
    //token过期错误码
    public static final int ErrorCodeTokenInvalid = 6666;
    //错误码
    public int err;
    //错误信息
    public String msg;
}
