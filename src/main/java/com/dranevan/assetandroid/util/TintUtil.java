/*
 * Applies a color tint through DrawableCompat by tinting a wrapper of the drawable and returning
 * it, so callers use the returned drawable in place of the original.
 */
package com.dranevan.assetandroid.util;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;

public class TintUtil {

    public static Drawable tintDrawable(@NonNull Drawable drawable, int color) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }
}
