/*
 * Runs the roam-message fetch as queued background work: each enqueued job logs once and then
 * starts a new RoamMessageLoader with the application context.
 */
package com.dranevan.assetandroid.intentservice;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.dranevan.assetandroid.util.Logger;

public class FetchGroupRoamMsgJobService extends JobIntentService {
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // 获取漫游消息
        Logger.getInstance().logDebug("service_roamMsg_jobS, onHandleWork invoke...");
        new RoamMessageLoader(getApplicationContext()).execute();
    }
}
