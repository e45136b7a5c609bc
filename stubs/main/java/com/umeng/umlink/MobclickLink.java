// Stand-in for Umeng U-Link (deep-link service, not served here): no link brought this install, so
// the listener is answered on the main thread with empty install parameters.
package com.umeng.umlink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class MobclickLink {

    public static void getInstallParams(Context context, UMLinkListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstall(new HashMap<String, String>(), null));
    }
}
