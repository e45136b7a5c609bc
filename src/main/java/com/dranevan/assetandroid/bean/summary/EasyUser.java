/*
 * Holds a short user profile (uid, nickname, avatar and an official-account flag) used for
 * commenters, likers and authors.
 */
package com.dranevan.assetandroid.bean.summary;

/**
 * 用户简要信息 (评论者、点赞者、作者)。avatar 默认为空串。
 */
public class EasyUser {
    private long uid;
    private String nickname;
    private String avatar = "";
    private boolean official_account;

    public EasyUser() {
    }

    /**
     * Overwrites the "" default with whatever is passed, so a null avatar here makes getAvatar
     * return null; official_account stays false.
     */
    public EasyUser(long uid, String nickname, String avatar) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
    }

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

    public boolean isOfficial_account() {
        return official_account;
    }

    public void setOfficial_account(boolean official_account) {
        this.official_account = official_account;
    }
}
