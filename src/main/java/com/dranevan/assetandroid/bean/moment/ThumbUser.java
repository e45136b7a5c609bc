/*
 * Plain holder pairing a string id with an EasyUser, with no logic beyond its getters and setters.
 */
package com.dranevan.assetandroid.bean.moment;

import com.dranevan.assetandroid.bean.summary.EasyUser;

public class ThumbUser {

    private String id;
    private EasyUser user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public EasyUser getUser() {
        return user;
    }

    public void setUser(EasyUser user) {
        this.user = user;
    }
}
