/*
 * Holds the signed-in user's profile and token in preferences and keeps the parsed profile in one
 * instance. The profile is stored as JSON under mineInfo and parsed on first read, so getUid and
 * getUserInfo reflect the last successful saveUserInfo. Login state depends only on a non-empty
 * X-Auth-Token preference and never on the profile.
 */
package com.dranevan.assetandroid;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.util.Logger;
import com.dranevan.assetandroid.util.PreferenceUtil;

public class UserSession {
    
    private final static UserSession instance = new UserSession();

    /**
     * Starts as null so the first read loads the stored info; a save or clear drops the
     * cache again.
     */
    private ASUserInfo userInfo = null;

    private UserSession() {
    }

    public static UserSession getInstance() {
        return instance;
    }

    public ASUserInfo getUserInfo() {
        if (this.userInfo == null) {
            this.userInfo = loadUserInfo();
        }
        return this.userInfo;
    }

    public ASUserInfo loadUserInfo() {
        try {
            // An empty stored string parses to null, and any parsing exception also yields null;
            // getUid then reports 0.
            String userJSON = (String) PreferenceUtil.getPreference(ASApplication.getAppContext(), null, "mineInfo", "");
            ASUserInfo userInfo = JSON.parseObject(userJSON, ASUserInfo.class);
            return userInfo;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean saveUserInfo(ASUserInfo userInfo) {
        try {
            String userJSON = JSON.toJSONString(userInfo);
            boolean success = PreferenceUtil.putPreference(ASApplication.getAppContext(), null, "mineInfo", userJSON);
            // The cache is dropped only on a successful write, so a failed save keeps the
            // previously loaded profile.
            if (success) {
                this.userInfo = null;
            }
            return success;
        } catch (Exception e) {
            return false;
        }
    }

    public void clearUserInfo() {
        this.userInfo = null;
        PreferenceUtil.removePreference(ASApplication.getAppContext(), null, "mineInfo");
    }

    public long getUid() {
        ASUserInfo userInfo = getUserInfo();
        return userInfo != null ? userInfo.getUid() : 0L;
    }

    /**
     * Token presence alone decides, and the empty default returned when no token is stored means
     * logged out.
     */
    public boolean isLoggedIn() {
        String authToken = this.getAuthToken();
        return authToken != null && authToken.length() > 0;
    }

    public String getAuthToken() {
        Logger.getInstance().logDebug("getXAuthToken() called");
        return (String) PreferenceUtil.getPreference(ASApplication.getAppContext(), null, "X-Auth-Token", "");
    }
}
