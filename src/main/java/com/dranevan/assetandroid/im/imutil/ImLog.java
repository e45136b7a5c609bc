package com.dranevan.assetandroid.im.imutil;

import com.dranevan.assetandroid.util.Logger;

/**
 * IM log lines with a tag, written to the app log.
 */
public class ImLog {
    public static void error(String tag, String msg) {
        Logger.getInstance().logErrorMessage(tag + ": " + msg);
    }

    public static void info(String tag, String msg) {
        Logger.getInstance().logInfo(tag + ": " + msg);
    }
}
