package com.dranevan.assetandroid.im.imutil;

import android.content.res.Resources;

/**
 * dp to px with the screen density, no Context needed.
 */
public class DensityUtil {
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
