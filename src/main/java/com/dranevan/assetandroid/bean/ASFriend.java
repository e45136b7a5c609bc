/*
 * Realm model that pairs an id with one ASUserInfo; getUserIm_Id returns that user's im_id, or
 * null when no user is set instead of failing.
 */
package com.dranevan.assetandroid.bean;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

@RealmClass
public class ASFriend implements RealmModel {
    private String id;

    private ASUserInfo user;

    public String getUserIm_Id(){
        return user==null?null:user.getIm_id();
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ASUserInfo getUser() {
        return user;
    }

    public void setUser(ASUserInfo user) {
        this.user = user;
    }
}
