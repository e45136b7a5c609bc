package com.dranevan.assetandroid.bean;

/**
 * Answer of the avatar upload: the new avatar url.
 */
public class EasyBean {
    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
