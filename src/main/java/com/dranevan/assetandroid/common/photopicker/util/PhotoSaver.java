/*
 * Writes one bitmap as a PNG file on a background thread, then asks the media scanner to index it
 * and reports to the callback. A failed write deletes the file and ends in onSaveCancelled
 * instead.
 */
package com.dranevan.assetandroid.common.photopicker.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 在后台把图片写成 PNG 文件，并通知相册扫描
 */
public class PhotoSaver extends AsyncTask<Bitmap, Void, Void> {
    private Context context;
    private TaskCallbacks.Callback<Void> callback;
    private File dest;

    public PhotoSaver(Context context, TaskCallbacks.Callback<Void> callback, File dest) {
        // Only the application context is kept, and it is used just for the scanner broadcast.
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.dest = dest;
    }

    public void saveBitmap(Bitmap bitmap) {
        // An AsyncTask can run only once, so each PhotoSaver saves a single bitmap.
        execute(bitmap);
    }

    @Override
    protected Void doInBackground(Bitmap... bitmaps) {
        try (FileOutputStream out = new FileOutputStream(dest)) {
            // PNG ignores the quality value. A false return is turned into an IOException so it
            // shares the cleanup below, which runs after the stream has been closed.
            if (!bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException();
            }
        } catch (IOException e) {
            dest.delete();
            // cancel makes AsyncTask call onCancelled rather than onPostExecute, so a failed file
            // is never broadcast.
            cancel(false);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
        callback.onSaveResult(null);
    }

    @Override
    protected void onCancelled() {
        callback.onSaveCancelled();
    }

    public void cancelTask() {
        cancel(true);
    }
}
