package com.dranevan.assetandroid.intentservice;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

/**
 * Background job that runs a GroupInfoLoader sync of groups, group details and members for each
 * enqueued work item.
 */
public class LoadGroupInfoJobService extends JobIntentService {
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // 获取群列表，群信息，群成员，并且保存到数据库
        new GroupInfoLoader().load();
    }
}
