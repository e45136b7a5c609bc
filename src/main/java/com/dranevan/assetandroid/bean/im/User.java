/*
 * Holds a user's uid, nickname and avatar as friend and contact replies carry them.
 */
package com.dranevan.assetandroid.bean.im;

/**
 * A user as the friend and contact replies carry it.
 */
public class User {
    /**
     * A long that reads 0 until set, so 0 means no id was filled in.
     */
    private long uid;
    private String nickname;
    private String avatar;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
