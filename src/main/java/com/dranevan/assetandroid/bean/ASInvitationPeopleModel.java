/*
 * Holds one invited person's display data (nickname and avatar) plus the invite_state flag, each
 * read and written through a getter and setter.
 */
package com.dranevan.assetandroid.bean;

/**
 * One invited person from the invitation list.
 */
public class ASInvitationPeopleModel {
    private String nickname;
    private String avatar;
    /**
     * A boolean, so it reads false whenever it is never set.
     */
    private boolean invite_state;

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

    public boolean isInvite_state() {
        return invite_state;
    }

    public void setInvite_state(boolean invite_state) {
        this.invite_state = invite_state;
    }
}
