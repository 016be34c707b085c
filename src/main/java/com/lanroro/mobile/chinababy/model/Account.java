/*
 * Holds the signed-in parent's session and profile in one lazily created shared instance, filled
 * from server JSON and stored in preferences as a JSON string under LOGIN_ACCOUNT. setData reads
 * the login fields and setOnlingData the profile fields. saveDataToLocal writes a subset to
 * preferences, and clearLocalData blanks that subset along with the stored string. Request code
 * reads token straight from the public field.
 */
package com.lanroro.mobile.chinababy.model;

import android.util.Log;

import com.altafen.commonlib.utils.PreferencesUtils;
import com.lanroro.mobile.chinababy.common.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {
    private static final String Tag = "Account";

    public static String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";

    public String token;
    public int parentId;
    public String name;
    public String nickname;
    public String avatar;
    public String phoneNumber;
    public int status;
    public boolean isLogined;
    public boolean isTurnOn;
    public String uploadToken;
    public int unreadCount;//未读消息数量

    public boolean isMember;//是会员

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isMember() {
        return isMember;
    }

    public void setMember(boolean member) {
        isMember = member;
    }

    private static Account account;

    public static Account getInstance() {
        if (account == null) {
            account = new Account();
        }
        return account;
    }

    /**
     * Each key has its own try, so a missing key leaves only that field unchanged: a reply without
     * name still updates isTurnOn and unreadCount.
     */
    public void setData(JSONObject data) {
        if (data != null) {
            try {
                this.token = data.getString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                this.phoneNumber = data.getString("phoneNumber");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                this.name = data.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                this.isTurnOn = data.getBoolean("isTurnOn");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                this.unreadCount = data.getInt("unreadCount");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // token is left out of the log
            Log.d(Tag, "{phoneNumber:" + phoneNumber + ",name:" + name + ",isTurnOn:" + isTurnOn + "}");
        }
    }

    /**
     * All six reads share one try, so the first missing key stops the rest: without nickname,
     * unreadCount, parentId and name are updated, but nickname, avatar and phoneNumber keep their
     * old values.
     */
    public void setOnlingData(JSONObject data) {
        if (data != null) {

            try {
                this.unreadCount = data.getInt("unreadCount");
                this.parentId = data.getInt("parentId");
                this.name = data.getString("name");
                this.nickname = data.getString("nickname");
                this.avatar = data.getString("avatar");
                this.phoneNumber = data.getString("phoneNumber");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Persists only token, phoneNumber, name and a hard-coded true for isTurnOn; org.json's put
     * drops a key whose value is null, so an unset token is simply absent from the stored string.
     */
    public void saveDataToLocal() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", this.token);
            jsonObject.put("phoneNumber", this.phoneNumber);
            jsonObject.put("name", this.name);
            jsonObject.put("isTurnOn", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PreferencesUtils.putString(Global.getInstance().getAppication(), LOGIN_ACCOUNT, jsonObject.toString());
    }

    /**
     * Blanks the fields to empty strings, 0 and false rather than null, and overwrites the stored
     * string with an empty one; parentId, nickname, avatar, isMember, isLogined and uploadToken
     * keep their values.
     */
    public void clearLocalData() {
        this.unreadCount = 0;
        this.token = "";
        this.phoneNumber = "";
        this.name = "";
        this.isTurnOn = false;
        PreferencesUtils.putString(Global.getInstance().getAppication(), LOGIN_ACCOUNT, "");
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("{").append("token").append(":").append(token).append(",");

        str.append("phoneNumber").append(":").append(phoneNumber).append(",");
        str.append("name").append(":").append(name).append(",");
        str.append("isTurnOn").append(":").append(isTurnOn).append("}");

        return str.toString();
    }
}
