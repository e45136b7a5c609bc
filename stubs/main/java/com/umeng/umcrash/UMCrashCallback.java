// Stand-in for Umeng crash reporting (service, not served here).
package com.umeng.umcrash;

public interface UMCrashCallback {

    String onCallback();
}
