/*
 * Background job that loads friends through FriendLoader; unlike LoadFriendService it neither
 * opens the database nor clears stored friends first.
 */
package com.dranevan.assetandroid.intentservice;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.dranevan.assetandroid.util.Logger;

public class LoadFriendJobService extends JobIntentService {
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Logger.getInstance().logDebug("service_loadFriend, onHandleWork invoke...");
        new FriendLoader().load();
    }
}
