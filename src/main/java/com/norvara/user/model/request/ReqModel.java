/*
 * Base request body: each instance reads the stored app token and draws a random nonce when it is
 * constructed, so a token changed later is not seen by existing requests; sign starts null.
 */
package com.norvara.user.model.request;

import com.norvara.user.model.BaseModel;
import com.norvara.user.model.UserLocalData;

import java.util.UUID;

public class ReqModel extends BaseModel {

    public String apptoken = UserLocalData.getInstance().getAppToken();
    // uppercase UUID prefix of random length 1..30
    public String nonceStr = UUID.randomUUID().toString().replace("-", "").toUpperCase().substring(0, (int) (Math.random() * 30 + 1));
    public String sign;

}
