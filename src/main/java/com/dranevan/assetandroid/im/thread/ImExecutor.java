package com.dranevan.assetandroid.im.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs IM view work on the main thread, now or after a delay in milliseconds.
 */
public class ImExecutor {
    private static final ImExecutor instance = new ImExecutor();

    public static ImExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        execute(runnable, 0);
    }

    public void execute(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
