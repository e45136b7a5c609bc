/*
 * Started service that refreshes stored friends. Each start command opens the database, clears
 * stored friends through clearFriends(0L) and then begins a paged FriendLoader download. It
 * returns no binder, so it cannot be bound.
 */
package com.dranevan.assetandroid.intentservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dranevan.assetandroid.DatabaseManager;
import com.dranevan.assetandroid.util.Logger;

public class LoadFriendService extends Service {
    @Override
    public void onCreate() {
        Logger.getInstance().logDebug("service_loadFriend, create...");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.getInstance().logDebug("service_loadFriend,onStartCommand invoke...");
        // Opened before clearing and before the loader's saves, which both go through
        // DatabaseManager.
        DatabaseManager.getInstance().openDatabase();
        DatabaseManager.getInstance().clearFriends(0L);
        // 加载好友列表
        new FriendLoader().load();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.getInstance().logDebug("service_loadFriend, onDestroy invoke...");
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
