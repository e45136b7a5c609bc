/*
 * Wraps Picasso for the photo picker. load picks a file or string source, display fills an
 * ImageView within a size bound, and loadBitmap fetches a bitmap on a worker thread and hands it
 * back on the main thread.
 */
package com.dranevan.assetandroid.common.photopicker.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * 预览用图片加载 (Picasso)。url 可以是网络地址，也可以是本地文件路径。
 */
public class ImageLoader {

    public static RequestCreator load(String url) {
        // A leading slash marks an absolute local path, which goes through a File; anything else,
        // such as an http URL, goes to Picasso as a string. A null url throws here.
        return url.startsWith("/") ? Picasso.get().load(new File(url)) : Picasso.get().load(url);
    }

    /**
     * Decodes at most maxWidth x maxHeight, keeping the aspect ratio.
     */
    public static void display(final ImageView view, int placeholderRes, final String url, int maxWidth, int maxHeight, final ImageLoadCallbacks.ViewLoadListener listener) {
        // centerInside keeps the whole image within the box and onlyScaleDown stops smaller images
        // from being enlarged. For example, 4000x3000 in a 1080x1920 box decodes at 1080x810,
        // while 800x600 stays 800x600. Load errors are dropped.
        load(url).placeholder(placeholderRes).resize(maxWidth, maxHeight).centerInside().onlyScaleDown()
                .into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            listener.onSuccess(view, url);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
    }

    /**
     * Loads off the main thread; the listener is called on the main thread.
     */
    public static void loadBitmap(final String url, final ImageLoadCallbacks.BitmapLoadListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // get() blocks until the bitmap is decoded, which is why this runs on its own
                    // thread. Any exception, including one from a null url, goes to onFailed,
                    // whose message may be null.
                    final Bitmap bitmap = load(url).get();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(url, bitmap);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
