/*
 * Callback for a background save, told either its result or that it was cancelled.
 */
package com.dranevan.assetandroid.common.photopicker.util;

/**
 * 后台任务的结果回调
 */
public interface TaskCallbacks {

    interface Callback<T> {
        void onSaveResult(T result);

        void onSaveCancelled();
    }
}
