/*
 * Plain member record with getters and setters, filled from the server and kept in Realm directly
 * or through GroupInfo.admin and GroupMemberIndex.member.
 */
package com.dranevan.assetandroid.im.bean;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

/**
 * A group member from the server (id is the paging cursor), also stored with Realm.
 */
@RealmClass
public class GroupMember implements RealmModel {
    /**
     * The class has no primary key, so Realm does not merge records of the same member; uniqueness
     * per group comes from GroupMemberIndex.unionId.
     */
    private String id;
    /**
     * Numeric user id, separate from the IM account id in im_id.
     */
    private long uid;
    private String im_id;
    private String nickname;
    private String avatar;
    private String asset_level;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getIm_id() {
        return im_id;
    }

    public void setIm_id(String im_id) {
        this.im_id = im_id;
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

    public String getAsset_level() {
        return asset_level;
    }

    public void setAsset_level(String asset_level) {
        this.asset_level = asset_level;
    }
}
