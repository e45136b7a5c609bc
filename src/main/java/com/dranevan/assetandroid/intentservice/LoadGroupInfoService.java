/*
 * Started service that opens the database and then runs a GroupInfoLoader sync of groups, their
 * details and members on each start command. It returns no binder, so it cannot be bound.
 */
package com.dranevan.assetandroid.intentservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dranevan.assetandroid.DatabaseManager;
import com.dranevan.assetandroid.util.Logger;

public class LoadGroupInfoService extends Service {
    @Override
    public void onCreate() {
        Logger.getInstance().logDebug("service_groupInfo, create...");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.getInstance().logDebug("service_groupInfo, onStartCommand invoke...");
        // Opened before load() because the loader's callbacks save rows through DatabaseManager.
        DatabaseManager.getInstance().openDatabase();
        // 获取群列表，群信息，群成员，并且保存到数据库
        new GroupInfoLoader().load();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.getInstance().logDebug("service_groupInfo, onDestroy...");
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
