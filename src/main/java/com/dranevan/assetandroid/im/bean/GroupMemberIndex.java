/*
 * Realm join record: one row per member per group, found by group_id and holding the member as a
 * linked GroupMember.
 */
package com.dranevan.assetandroid.im.bean;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Realm link of a member to a group; unionId is "<group id>_<uid>".
 */
@RealmClass
public class GroupMemberIndex implements RealmModel {
    /**
     * Primary key, so two records with the same group and uid cannot coexist.
     */
    @PrimaryKey
    private String unionId;
    private String group_id;
    private GroupMember member;

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public GroupMember getMember() {
        return member;
    }

    public void setMember(GroupMember member) {
        this.member = member;
    }
}
