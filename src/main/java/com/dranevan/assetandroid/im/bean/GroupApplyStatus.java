package com.dranevan.assetandroid.im.bean;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Realm record of how a join application was handled, by application id.
 */
@RealmClass
public class GroupApplyStatus implements RealmModel {
    @PrimaryKey
    private String application_id;
    private int status;

    public GroupApplyStatus() {
    }

    public GroupApplyStatus(String applicationId, int status) {
        this.application_id = applicationId;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
