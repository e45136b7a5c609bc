/*
 * Runs the same roam-message fetch as an IntentService, handling each start intent on its worker
 * thread with a fresh RoamMessageLoader; creation and destruction are logged.
 */
package com.dranevan.assetandroid.intentservice;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dranevan.assetandroid.util.Logger;

public class FetchGroupRoamMsgService extends IntentService {

    public FetchGroupRoamMsgService() {
        // The string names the worker thread.
        super("FetchGroupRoamMsg");
        Logger.getInstance().logDebug("service_roamMsg, create");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.getInstance().logDebug("service_roamMsg, onDestroy...");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // 获取漫游消息
        new RoamMessageLoader(getApplicationContext()).execute();
    }
}
