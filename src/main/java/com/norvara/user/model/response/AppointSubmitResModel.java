/*
 * Submit response whose data reuses the request type AppointSubmitReqModel.
 */
package com.norvara.user.model.response;

import com.norvara.user.model.request.AppointSubmitReqModel;

public class AppointSubmitResModel extends ResModel {
    public AppointSubmitReqModel data;
}
