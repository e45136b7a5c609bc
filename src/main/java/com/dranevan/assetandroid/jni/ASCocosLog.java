/*
 * Passes log lines from native code to the shared Logger by Android priority: DEBUG and anything
 * lower (such as VERBOSE) go to debug, INFO and WARN keep their level, and ERROR and ASSERT both
 * become error messages. Other values are dropped, and the tag is not used.
 */
package com.dranevan.assetandroid.jni;

import android.util.Log;

import com.dranevan.assetandroid.util.Logger;

public class ASCocosLog {
    public static void logFromJni(int level, String tag, String log) {
        Logger logger = Logger.getInstance();
        if (level <= Log.DEBUG) {
            logger.logDebug(log);
        } else if (level == Log.INFO) {
            logger.logInfo(log);
        } else if (level == Log.WARN) {
            logger.logWarn(log);
        } else if (level == Log.ERROR) {
            logger.logErrorMessage(log);
        } else if (level == Log.ASSERT) {
            logger.logErrorMessage(log);
        }
    }
}
