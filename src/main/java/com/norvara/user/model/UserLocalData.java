/*
 * Persists per-device user state in the private SharedPreferences file named by RESTORE_NAME, and
 * mirrors each value in a public field of one lazily created instance. Setters update the field
 * and then queue a write with apply(). Getters re-read the preferences and overwrite the field, so
 * the stored value wins over any direct field assignment. A null string or a false flag removes
 * its key rather than storing it, and the getters' defaults of null or false make that equivalent.
 * Search history is stored as a Gson JSON string, and addHistory is built on getSearchHistory and
 * setSearchHistory.
 */
package com.norvara.user.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.norvara.user.base.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class UserLocalData extends BaseModel {
    private volatile static UserLocalData mSingleton = null;

    /**
     * Public mirrors of stored values; they are current only right after the matching getter or
     * setter runs, because nothing loads them at construction.
     */
    public String tencentUserId;
    public String tencentSecret;
    public String phoneNumber;
    public String appToken;
    public String UUID;
    public boolean bindPhone;
    public boolean bindwx;
    public boolean agreeXieyi;
    public List<String> searchHistory;

    /**
     * Preference file name; every RESTORE_* key below addresses an entry inside this one file, and
     * renaming a key orphans the value stored under the old one.
     */
    private static final String RESTORE_NAME = "com.norvara.user";
    private static final String RESTORE_USER_ID = "tecentuserid";
    private static final String RESTORE_SECRET = "tencentsecret";
    private static final String RESTORE_PHONENUMBER = "phonenumber";
    private static final String RESTORE_UUID = "hanluuuid";
    private static final String RESTORE_BINDPHONE = "bindphone";
    private static final String RESTORE_BINDWX = "bindwx";
    private static final String RESTORE_APPTOKEN = "apptoken";
    private static final String RESTORE_SEARCHHISTORY = "searchhistory";
    private static final String RESTORE_AGREE_XIEYI = "agreexieyiandyinsi";

    private UserLocalData() {

    }

    /**
     * Same double-checked lazy creation as UserGlobalData; the instance holds no data until a
     * getter or setter runs.
     */
    public static UserLocalData getInstance() {
        if(mSingleton == null) {
            synchronized(UserLocalData.class) {
                if(mSingleton == null) {
                    mSingleton = new UserLocalData();
                }
            }
        }

        return mSingleton;
    }

    /**
     * Null clears the stored id; otherwise the id is saved. apply() updates the in-memory
     * preferences at once and writes to disk in the background, so a getter called right after
     * sees the new value.
     */
    public void setTencentUserId(String userId) {
        tencentUserId = userId;
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(RESTORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if(userId == null) {
            editor.remove(RESTORE_USER_ID);
        }
        else {
            editor.putString(RESTORE_USER_ID, userId);
        }

        editor.apply();
    }

    /**
     * Returns null when nothing is stored, and refreshes the field from storage as a side effect.
     */
    public String getTencentUserId() {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(RESTORE_NAME, Context.MODE_PRIVATE);
        tencentUserId = sp.getString(RESTORE_USER_ID, null);
        return tencentUserId;
    }

    public void setTencentSecret(String secret) {
        tencentSecret = secret;
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(RESTORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if(secret == null) {
             editor.remove(RESTORE_SECRET);
        }
        else {
            editor.putString(RESTORE_SECRET, secret);
        }

        editor.apply();
    }

    public String getTencentSecret() {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(RESTORE_NAME, Context.MODE_PRIVATE);
        tencentSecret = sp.getString(RESTORE_SECRET, null);
        return tencentSecret;
    }

    public void setPhoneNumber(String number) {
        phoneNumber = number;
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(RESTORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if(number == null) {
            editor.remove(RESTORE_PHONENUMBER);
        }
        else {
            editor.putString(RESTORE_PHONENUMBER, number);
        }

        editor.apply();
    }

    public String getPhoneNumber() {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(RESTORE_NAME, Context.MODE_PRIVATE);
        phoneNumber = sp.getString(RESTORE_PHONENUMBER, null);
        return phoneNumber;
    }

    public void setAppToken(String token) {
        appToken = token;
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(RESTORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if(token == null) {
            editor.remove(RESTORE_APPTOKEN);
        }
        else {
            editor.putString(RESTORE_APPTOKEN, token);
        }

        editor.apply();
    }

    public String getAppToken() {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(RESTORE_NAME, Context.MODE_PRIVATE);
        appToken = sp.getString(RESTORE_APPTOKEN, null);
        return appToken;
    }

    /**
     * Lazily creates a device-wide identifier: a missing or empty entry triggers a new random UUID
     * with its dashes stripped, 32 hex characters, which is stored and returned. Later calls
     * return the same string until the preferences are wiped, and clear() leaves it untouched.
     */
    public String getUUID() {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(RESTORE_NAME, Context.MODE_PRIVATE);
        UUID = sp.getString(RESTORE_UUID, "");

        if(UUID.length() == 0) {
            // the field name hides java.util.UUID, hence the qualified name
            UUID = java.util.UUID.randomUUID().toString().replace("-", "");

            SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences(RESTORE_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(RESTORE_UUID, UUID);
            editor.apply();
        }

        return UUID;
    }

    public void setBindPhone(boolean bind) {
        bindPhone = bind;
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(RESTORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // False removes the key; since getBindPhone defaults to false, a removed key and a stored
        // false read the same.
        if(!bind) {
            editor.remove(RESTORE_BINDPHONE);
        }
        else {
            editor.putBoolean(RESTORE_BINDPHONE, bind);
        }

        editor.apply();
    }

    public boolean getBindPhone() {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(RESTORE_NAME, Context.MODE_PRIVATE);
        bindPhone = sp.getBoolean(RESTORE_BINDPHONE, false);
        return bindPhone;
    }

    public void setBindwx(boolean bind) {
        bindwx = bind;
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(RESTORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if(!bind) {
            editor.remove(RESTORE_BINDWX);
        }
        else {
            editor.putBoolean(RESTORE_BINDWX, bind);
        }

        editor.apply();
    }

    public boolean getBindWX() {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(RESTORE_NAME, Context.MODE_PRIVATE);
        bindwx = sp.getBoolean(RESTORE_BINDWX, false);
        return bindwx;
    }

    public void setAgreeXieyi(boolean agree) {
        agreeXieyi = agree;
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(RESTORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if(!agree) {
            editor.remove(RESTORE_AGREE_XIEYI);
        }
        else {
            editor.putBoolean(RESTORE_AGREE_XIEYI, agree);
        }

        editor.apply();
    }

    public boolean getAgreeXieyi() {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(RESTORE_NAME, Context.MODE_PRIVATE);
        agreeXieyi = sp.getBoolean(RESTORE_AGREE_XIEYI, false);
        return agreeXieyi;
    }

    /**
     * The field keeps the caller's list object, while storage gets a JSON snapshot, so later edits
     * to that list are not persisted until this is called again.
     */
    public void setSearchHistory(List<String> history) {
        searchHistory = history;
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(RESTORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if(history == null) {
            editor.remove(RESTORE_SEARCHHISTORY);
        }
        else {
            editor.putString(RESTORE_SEARCHHISTORY, new Gson().toJson(history));
        }

        editor.apply();
    }

    /**
     * Gson returns null for a null string, so a missing entry yields null. The raw List.class
     * target means elements come back as Gson's default types, which is String for a JSON array of
     * strings.
     */
    public List<String> getSearchHistory() {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(RESTORE_NAME, Context.MODE_PRIVATE);
        String history = sp.getString(RESTORE_SEARCHHISTORY, null);
        searchHistory = new Gson().fromJson(history, List.class);
        return searchHistory;
    }

    /**
     * Moves or inserts the term at the front and keeps at most eight entries. Example: with [a, b,
     * c] stored, adding b removes b to give [a, c], then inserts at index 0 for [b, a, c]. With
     * eight entries stored and a new term, the list grows to nine and the last, oldest entry is
     * dropped.
     */
    public void addHistory(String search) {
        List<String> temp = getSearchHistory();

        if (temp == null) {
            temp = new ArrayList();
        }

        if (temp.size() > 0) {
            for (int i = 0; i < temp.size(); i++) {
                String item = temp.get(i);
                if (item.equals(search)) {
                    // remove(Object) drops the first equal element; the break stops the loop
                    // before the shrunk list is indexed further.
                    temp.remove(search);
                    break;
                }
            }
        }

        temp.add(0, search);

        if (temp.size() > 8) {
            // subList is only a view on temp, so it is copied into a new list before being saved
            // and mirrored.
            List<String> temp1 = new ArrayList();
            temp1.addAll(temp.subList(0, 8));

            setSearchHistory(temp1);
        } else {
            setSearchHistory(temp);
        }
    }

    /**
     * Resets login-related values only; the UUID, the agreement flag and the search history are
     * kept.
     */
    public void clear() {
        setPhoneNumber(null);
        setAppToken(null);
        setBindPhone(false);
        setBindwx(false);
        setTencentUserId(null);
        setTencentSecret(null);
    }
}
