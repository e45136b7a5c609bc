/*
 * Realm record of a friend request from a uid, with a flag for whether it has been read. The
 * public no-argument constructor, which Realm needs, leaves uid 0 and isRead false.
 */
package com.dranevan.assetandroid.bean.im;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

@RealmClass
public class FriendRequestBean implements RealmModel{

    private long uid;
    private boolean isRead;

    public FriendRequestBean(){

    }

    public FriendRequestBean(long uid){
        this.uid = uid;
        this.isRead = false;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }
}
