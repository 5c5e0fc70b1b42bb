/*
 * Holds session data in memory only, as one lazily created shared instance; fields start null or
 * zero, and nothing is persisted across process restarts.
 */
package com.norvara.user.model;

import com.norvara.user.model.response.AboutResModel;
import com.norvara.user.model.response.ClientResModel;
import com.norvara.user.model.response.MenuResModel;
import com.norvara.user.model.response.UserInfoResModel;

public class UserGlobalData extends BaseModel {
    private volatile static UserGlobalData mSingleton = null;

    public UserInfoResModel.UserInfoModel userInfo;
    public ClientResModel.ClientModel clientModel;
    public AboutResModel.AboutModel aboutModel;
    public MenuResModel.MenuData menuData;
    public int unreadMsgCount;

    private UserGlobalData() {

    }

    /**
     * Double-checked locking: the synchronized block runs only while the instance is unset, and
     * the volatile field makes the constructed object visible to other threads.
     */
    public static UserGlobalData getInstance() {
        if(mSingleton == null) {
            synchronized(UserGlobalData.class) {
                if(mSingleton == null) {
                    mSingleton = new UserGlobalData();
                }
            }
        }

        return mSingleton;
    }
}
