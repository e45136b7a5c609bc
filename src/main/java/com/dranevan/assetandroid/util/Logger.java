/*
 * Sets up the mars xlog native logger and provides a singleton whose log methods tag each message
 * with the caller's file and line. initXlog must run before messages reach the xlog files. It
 * loads the native libraries, opens the appender on the cache and log directories with a
 * per-process file prefix, and installs it as the Log implementation. flushXlog and closeXlog act
 * on that appender, and listLogFiles finds the written files by the same prefix and the .xlog
 * extension.
 */
package com.dranevan.assetandroid.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.dranevan.assetandroid.ASApplication;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import java.io.File;
import java.util.ArrayList;

public class Logger {

    private static Logger instance;

    /**
     * Lazily creates the shared instance, using double-checked locking on the class.
     */
    public static Logger getInstance() {
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }
        return (instance);
    }

    public static void initXlog() {
        System.loadLibrary("c++_shared");
        System.loadLibrary("marsxlog");

        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager am = (ActivityManager) ASApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this process's name by matching its pid among the running app processes; if no
        // entry matches, logging is left uninitialized.
        for (ActivityManager.RunningAppProcessInfo algorithmRunningAppProcessInfo : am.getRunningAppProcesses()) {
            if (algorithmRunningAppProcessInfo.pid == pid) {
                processName = algorithmRunningAppProcessInfo.processName;
                break;
            }
        }
        if (processName == null) {
            return;
        }

        String processPostfix = "";
        // The main process uses the bare prefix. A secondary process adds the text after the
        // colon, so "pkg:remote" gives "assetclub_remote" and each process writes to its own
        // files.
        if (!processName.contains(":")) {
            processPostfix = getLogFilePrefix();
        } else {
            processPostfix = getLogFilePrefix() + "_" + processName.substring(processName.indexOf(":") + 1);
        }

        final Xlog xlog = new Xlog();
        xlog.setConsoleLogOpen(0, false);
        xlog.appenderOpen(2, 0, getCachePath(), getLogPath(), processPostfix, 5);
        Log.setLogImp(xlog);
        Logger.getInstance().logDebug("xlog logPath:" + getLogPath());
    }


    public static void closeXlog() {
        Log.appenderClose();
    }

    public static void flushXlog(boolean isSync) {
        if (isSync) {
            Log.appenderFlushSync(true);
        } else {
            Log.appenderFlush();
        }
    }

    /**
     * External files directory, then the package name, then /xlog; this is passed to appenderOpen
     * as the log directory, with getCachePath as the cache directory.
     */
    public static String getLogPath() {
        String fileDir;
        fileDir = (ASApplication.getAppContext()).getExternalFilesDir(null).getAbsolutePath() + "/"
                + ASApplication.getAppContext().getApplicationInfo().packageName + "/xlog";
        return fileDir;
    }

    public static String getCachePath() {
        String fileDir;
        fileDir = (ASApplication.getAppContext()).getFilesDir() + "/xlog";
        return fileDir;
    }

    public static ArrayList<File> listLogFiles(String path) {
        ArrayList<File> arrayList = new ArrayList<File>();
        if (TextUtils.isEmpty(path)) {
            return arrayList;
        }

        File fileDir = new File(path);
        if (fileDir.isDirectory()) {
            String[] files = fileDir.list();
            for (String fileName : files) {
                if (TextUtils.isEmpty(fileName)) {
                    continue;
                }
                File file = new File(fileDir, fileName);
                // Returns only regular files whose names start with the log prefix and end in
                // .xlog; an empty path or a non-directory yields an empty list.
                if (file.isFile()
                        && file.getName().startsWith(getLogFilePrefix())
                        && file.getName().endsWith(".xlog")) {
                    arrayList.add(file);
                }
            }
        }
        return arrayList;
    }

    private synchronized String getCallerInfo() {
        StringBuilder messageBuilder = new StringBuilder();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace == null) {
            return "";
        }
        // Skips native frames, Thread frames and Logger's own frames, so the first remaining frame
        // is the code that called a log method. Its file and line become the tag, e.g.
        // "(MainActivity.java:42)".
        for (StackTraceElement traceElement : stackTrace) {
            if (traceElement.isNativeMethod()
                    || (traceElement.getClassName().equals(java.lang.Thread.class.getName()))
                    || traceElement.getClassName().equals(this.getClass().getName())) {
                continue;
            }
            return messageBuilder.append("(").append(traceElement.getFileName())
                    .append(":").append(traceElement.getLineNumber())
                    .append(")").toString();
        }
        return "";
    }

    /**
     * Appends the throwable's full stack trace to the message on a new line.
     */
    public synchronized void logError(String message, Throwable throwable) {
        Log.e(getCallerInfo(), message + "\n" + android.util.Log.getStackTraceString(throwable));
    }

    public synchronized void logDebug(String message) {
        Log.d(getCallerInfo(), message);
    }

    public synchronized void logInfo(String message) {
        Log.i(getCallerInfo(), message);
    }

    public synchronized void logWarn(String message) {
        Log.w(getCallerInfo(), message);
    }

    public synchronized void logErrorMessage(String message) {
        Log.e(getCallerInfo(), message);
    }

    public static String getLogFilePrefix() {
        return "assetclub";
    }
}
