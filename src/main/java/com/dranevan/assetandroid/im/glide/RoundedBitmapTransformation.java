/*
 * Glide bitmap transformation that cuts the largest centred region with the output's aspect ratio
 * out of the source and paints it with rounded corners. transform sizes the crop, scales the
 * configured radius to the crop, takes a target bitmap from Glide's pool or allocates one, and
 * draws the source through a shader shifted so the crop is centred. The result is wrapped with the
 * same pool so Glide can recycle it once the resource is released.
 */
package com.dranevan.assetandroid.im.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class RoundedBitmapTransformation implements Transformation<Bitmap> {

    /**
     * Taken once, in the constructor, from the Glide instance of the given context; transform both
     * draws into bitmaps from it and binds its results to it.
     */
    private BitmapPool bitmapPool;

    /**
     * Corner radius in output pixels; every transform call converts it to crop pixels.
     */
    private float radius;
    /**
     * When a flag is true, transform paints a square rectangle over the matching corner after
     * drawing the rounded rectangle.
     */
    private boolean cornerTopLeft;
    private boolean cornerTopRight;
    private boolean cornerBottomLeft;
    private boolean cornerBottomRight;

    public RoundedBitmapTransformation(Context context, float radius) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(
            @NonNull Context context,
            @NonNull Resource<Bitmap> resource,
            int outWidth,
            int outHeight
    ) {
        Bitmap source = resource.get();
        int width;
        int height;

        // Pick denominator size, either max(x,y) or min(x,y)
        if (outWidth > outHeight) {
            // width is max
            float ratio = (float) outHeight / (float) outWidth;
            // Wider output: start from the full source width. Example: a 200x100 output (ratio
            // 0.5) on a 400x300 source gives a 400x200 crop.
            width = source.getWidth();
            height = (int) (source.getWidth() * ratio);
            // A full-width crop would be taller than the source, so the height is pinned and the
            // width derived instead: a 200x100 output on a 400x150 source gives a 300x150 crop.
            if (height > source.getHeight()) {
                height = source.getHeight();
                float ratio_ = (float) outWidth / (float) outHeight;
                width = (int) (source.getHeight() * ratio_);
            }
        } else if (outWidth < outHeight) {
            // height is max
            float ratio = (float) outWidth / (float) outHeight;
            // Mirror of the wider case with height as the longer side: a 100x200 output on a
            // 300x400 source gives a 200x400 crop.
            height = source.getHeight();
            width = (int) (source.getHeight() * ratio);
            if (width > source.getWidth()) {
                width = source.getWidth();
                float ratio_ = (float) outHeight / (float) outWidth;
                height = (int) (source.getWidth() * ratio_);
            }
        } else {
            // equal
            width = Math.min(source.getWidth(), source.getHeight());
            height = width;
        }

        // Scales the radius by crop height over output height: a 10 px radius for a 100 px tall
        // output becomes 20 px on a 200 px tall crop, so the corner keeps its proportion when the
        // crop is shown at output size.
        float scaleRadio = (float) height / (float) outHeight;
        float radius = this.radius * scaleRadio;

        // Asks for a pooled ARGB_8888 bitmap of exactly the crop size and falls back to a new
        // allocation when the pool has none.
        Bitmap bitmap = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Offsets centre the crop inside the source: a 300x300 crop of a 400x300 source gives dx
        // 50 and dy 0, so the shader is shifted 50 px left.
        int dx = (source.getWidth() - width) / 2;
        int dy = (source.getHeight() - height) / 2;
        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The rounded rectangle spans the whole canvas, so every pixel except the cut-off corner
        // areas shows the source.
        RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);

        if (cornerTopLeft) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (cornerTopRight) {
            canvas.drawRect(canvas.getWidth() - radius, 0, radius, radius, paint);
        }
        if (cornerBottomLeft) {
            canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        }
        if (cornerBottomRight) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
        }

        // Binding the result to the pool lets Glide return the bitmap to it when the resource is
        // released.
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }
}
