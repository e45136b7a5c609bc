// Stand-in for Tencent Mars xlog (native logger): appends plain lines to
// <logDir>/<prefix>_<yyyyMMdd>.xlog, lines below the opened level left out.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog {

    private int level;
    private String logDir;
    private String prefix;

    /**
     * Does nothing in this stub, unlike Mars xlog, where it switches console output on or off;
     * here Log always sends each line to logcat as well.
     */
    public void setConsoleLogOpen(long logInstancePtr, boolean isOpen) {
    }

    public void appenderOpen(int level, int mode, String cacheDir, String logDir, String nameprefix, int cacheDays) {
        this.level = level;
        this.logDir = logDir;
        this.prefix = nameprefix;
        new File(logDir).mkdirs();
    }

    void appenderClose() {
        logDir = null;
    }

    // priority as xlog counts it: 1 debug, 2 info, 3 warning, 4 error
    synchronized void write(int priority, String letter, String tag, String msg) {
        if (logDir == null || priority < level) {
            return;
        }
        Date now = new Date();
        File file = new File(logDir, prefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".xlog");
        try (FileWriter out = new FileWriter(file, true)) {
            out.write("[" + letter + "][" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                    + "][" + tag + "] " + msg + "\n");
        } catch (IOException e) {
            android.util.Log.w("Xlog", "cannot write " + file, e);
        }
    }
}
