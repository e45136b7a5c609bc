// Stand-in for Umeng crash reporting (service, not served here): custom logs go to logcat.
package com.umeng.umcrash;

import android.util.Log;

public class UMCrash {

    public static void registerUMCrashCallback(UMCrashCallback callback) {
    }

    public static void generateCustomLog(Throwable e, String type) {
        Log.w("UMCrash", type, e);
    }
}
