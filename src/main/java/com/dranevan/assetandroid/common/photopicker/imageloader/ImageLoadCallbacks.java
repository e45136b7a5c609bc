/*
 * Listener types through which ImageLoader reports a finished view load, or a bitmap load with its
 * success or failure.
 */
package com.dranevan.assetandroid.common.photopicker.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图片加载回调
 */
public interface ImageLoadCallbacks {

    interface ViewLoadListener {
        void onSuccess(View view, String uri);
    }

    interface BitmapLoadListener {
        void onSuccess(String uri, Bitmap bitmap);

        void onFailed(String message);
    }
}
