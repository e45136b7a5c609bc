package com.dranevan.assetandroid.im.imutil;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.dranevan.assetandroid.ASApplication;
import com.dranevan.assetandroid.util.Logger;

/**
 * IM log lines with a tag, written to the app log.
 * <p>
 * IM messages: log() only writes the log; the others also show the text to the user as a short
 * toast.
 */
public class ImLog {
    public static void error(String tag, String msg) {
        Logger.getInstance().logErrorMessage(tag + ": " + msg);
    }

    public static void info(String tag, String msg) {
        Logger.getInstance().logInfo(tag + ": " + msg);
    }

    public static void log(String msg) {
        Logger.getInstance().logDebug(msg);
    }

    public static void logInfo(String msg) {
        Logger.getInstance().logInfo(msg);
        toast(msg);
    }

    public static void logError(String msg) {
        Logger.getInstance().logErrorMessage(msg);
        toast(msg);
    }

    public static void show(String msg) {
        toast(msg);
    }

    public static void print(String msg) {
        Logger.getInstance().logDebug(msg);
        toast(msg);
    }

    private static void toast(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ASApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
