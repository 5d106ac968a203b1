/*
 * Holds the logged-in user's profile and moves it between the shared MivotecConstants.user object
 * and preferences. Login code fills the shared instance through setters, then loginUserInfo writes
 * it out. exitUser clears the stored keys and replaces the shared object.
 */
package com.mivotec.istrooprecognize.bean;

import android.content.Context;

import com.mivotec.istrooprecognize.MivotecConstants;
import com.mivotec.istrooprecognize.utils.PreferencesUtils;

public class User {
    /**
     * Preference keys in the same order as the values array in loginUserInfo, so the two must stay
     * aligned index by index; for example, index 2 pairs the avater key with user.avater.
     */
    private static final String[] KEYS = {"uid", "username", "avater", "mobile", "token"};
    private String userInfoUid;
    private String username;
    private String avater;
    private String mobile;
    private String token;
    private String newOauthId;

    public String getUserInfoUid() {
        return userInfoUid;
    }

    public void setUserInfoUid(String userInfoUid) {
        this.userInfoUid = userInfoUid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAvater(String avater) {
        this.avater = avater;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNewOauthId() {
        return newOauthId;
    }

    /**
     * 保存登录用户信息
     */
    public static void loginUserInfo(Context context) {
        User user = MivotecConstants.user;
        String[] values = {user.userInfoUid, user.username, user.avater, user.mobile, user.token};
        for (int i = 0; i < KEYS.length; i++) {
            PreferencesUtils.putString(context, KEYS[i], values[i]);
        }
    }

    /**
     * 退出登录，清除用户信息
     */
    public static void exitUser(Context context) {
        for (String key : KEYS) {
            PreferencesUtils.putString(context, key, null);
        }
        // A fresh User has every field null, including newOauthId, which neither method stores.
        MivotecConstants.user = new User();
    }
}
