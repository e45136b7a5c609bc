/*
 * Groups three FeeLimit tables, for comment, friend and group. Each gives a per-level limit
 * through FeeLimit.getLimit, and each is null until set.
 */
package com.dranevan.assetandroid.bean;

public class CommonFeeLimit {
    private FeeLimit comment;
    private FeeLimit friend;
    private FeeLimit group;

    public FeeLimit getComment() {
        return comment;
    }

    public void setComment(FeeLimit comment) {
        this.comment = comment;
    }

    public FeeLimit getFriend() {
        return friend;
    }

    public void setFriend(FeeLimit friend) {
        this.friend = friend;
    }

    public FeeLimit getGroup() {
        return group;
    }

    public void setGroup(FeeLimit group) {
        this.group = group;
    }
}
