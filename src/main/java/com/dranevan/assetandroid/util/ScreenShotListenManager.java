/*
 * While listening, a ContentObserver on the external image store queries the newest image by date
 * added on each change. The listener gets that image's path when the path contains "screenshot" in
 * any case, differs from the last path reported, and was added within 10 seconds of now.
 * startListening and stopListening pair around the observer field. lastPath is the only state kept
 * between callbacks.
 */
package com.dranevan.assetandroid.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the image store while listening and reports each new picture whose path names it a
 * screenshot and that was added in the last 10 seconds.
 */
public class ScreenShotListenManager {

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private final Context context;
    private OnScreenShotListener listener;
    private ContentObserver observer;
    private String lastPath;

    private ScreenShotListenManager(Context context) {
        // Keeping the application context means the registered observer does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static ScreenShotListenManager create(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setOnScreenshotListener(OnScreenShotListener listener) {
        this.listener = listener;
    }

    public void startListening() {
        if (observer != null) {
            return;
        }
        // The main-looper Handler makes onChange, and therefore the query, run on the main thread.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkNewest();
            }
        };
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stopListening() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    private void checkNewest() {
        String[] columns = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long addedSeconds = cursor.getLong(1);
            // lastPath stops repeats when one image causes several change callbacks. The time test
            // works in both directions: at now = 1000 s, an image added at 995 passes (5 ≤ 10) and
            // one added at 985 does not.
            if (path != null && path.toLowerCase().contains("screenshot") && !path.equals(lastPath)
                    && Math.abs(System.currentTimeMillis() / 1000 - addedSeconds) <= 10) {
                lastPath = path;
                if (listener != null) {
                    listener.onShot(path);
                }
            }
        } catch (Exception e) {
            // A failing query is logged and reports nothing, for example one refused with a
            // SecurityException for missing storage permission.
            Logger.getInstance().logError("screenshot query failed", e);
        }
    }
}
