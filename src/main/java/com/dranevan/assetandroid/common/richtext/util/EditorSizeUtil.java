/*
 * Pixel sizes for laying out the editor, all read from the current display metrics; only the width
 * is reduced, the height being the whole display height.
 */
package com.dranevan.assetandroid.common.richtext.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 编辑区的尺寸 (像素)
 */
public class EditorSizeUtil {

    /**
     * Screen width less the editor's 16 dp margins on both sides.
     */
    public static int getEditorWidth(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // At density 3 on a 1080-pixel-wide screen this gives 1080 - 96 = 984.
        return metrics.widthPixels - (int) (32 * metrics.density);
    }

    public static int getEditorHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
