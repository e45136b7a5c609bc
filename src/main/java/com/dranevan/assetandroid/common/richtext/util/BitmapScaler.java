/*
 * Decodes an image file shrunk to fit within maxWidth by maxHeight, keeping its ratio: a
 * bounds-only pass picks a power-of-two sample size, then an exact scale runs only if the sampled
 * bitmap is still too big.
 */
package com.dranevan.assetandroid.common.richtext.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按最大宽高缩小图片，保持比例
 */
public class BitmapScaler {

    public static Bitmap scale(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example, 4000x3000 into 1000x1000: sample goes to 2, then 4 since 4000/4 is still 1000;
        // the decoded 1000x750 gives ratio 1 and is returned unscaled.
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        float ratio = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (ratio == 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
    }
}
