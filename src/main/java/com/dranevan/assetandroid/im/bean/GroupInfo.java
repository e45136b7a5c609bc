/*
 * Plain group record with getters and setters for every field, used both as a server reply and as
 * a Realm record; the admin is held as a nested GroupMember, which Realm keeps as a linked record.
 */
package com.dranevan.assetandroid.im.bean;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * A group from the server (price is a number in a string), also stored with Realm by group id.
 */
@RealmClass
public class GroupInfo implements RealmModel {
    /**
     * group_id is the primary key, so Realm holds at most one GroupInfo per group id.
     */
    @PrimaryKey
    private String group_id;
    private String name;
    private String avatar_url;
    private int member_count;
    private String asset_level;
    /**
     * Kept as text; nothing in this class parses it.
     */
    private String price;
    private GroupMember admin;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    /**
     * Defaults to 0 when never set.
     */
    public int getMember_count() {
        return member_count;
    }

    public void setMember_count(int member_count) {
        this.member_count = member_count;
    }

    public String getAsset_level() {
        return asset_level;
    }

    public void setAsset_level(String asset_level) {
        this.asset_level = asset_level;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public GroupMember getAdmin() {
        return admin;
    }

    public void setAdmin(GroupMember admin) {
        this.admin = admin;
    }
}
