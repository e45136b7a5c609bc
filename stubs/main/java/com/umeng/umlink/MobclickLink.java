// Stand-in for Umeng U-Link (deep-link service, not served here): there are no install
// parameters to fetch, so the listener is never called.
package com.umeng.umlink;

import android.content.Context;

public class MobclickLink {

    public static void getInstallParams(Context context, UMLinkListener listener) {
    }
}
