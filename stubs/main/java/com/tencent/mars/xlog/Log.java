// Stand-in for Tencent Mars xlog's Log facade (native logger): every line goes to logcat, and to
// the Xlog set with setLogImp once its appender is open. Lines are written at once, so the
// flushes have nothing left to do.
package com.tencent.mars.xlog;

public class Log {

    private static Xlog logImp;

    public static void setLogImp(Xlog imp) {
        logImp = imp;
    }

    public static void appenderClose() {
        if (logImp != null) {
            logImp.appenderClose();
        }
    }

    public static void appenderFlush() {
    }

    public static void appenderFlushSync(boolean isSync) {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
        write(1, "D", tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
        write(2, "I", tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
        write(3, "W", tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
        write(4, "E", tag, msg);
    }

    private static void write(int priority, String letter, String tag, String msg) {
        Xlog imp = logImp;
        if (imp != null) {
            imp.write(priority, letter, tag, msg);
        }
    }
}
