/*
 * Draws a BitmapDrawable clipped to a circle as wide as the view's shorter side, with no border.
 * onMeasure caches the size and radius that onDraw and createShader read. Other drawable kinds and
 * a missing drawable fall back to the superclass's plain draw.
 */
package com.dranevan.assetandroid.common.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CircleNoBorderImageView extends AppCompatImageView {
    private Paint imagePaint = new Paint();
    private Matrix matrix;

    private float radius;
    private float viewWidth;
    private float viewHeight;

    public CircleNoBorderImageView(Context context) {
        this(context, null);
    }

    public CircleNoBorderImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleNoBorderImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imagePaint.setAntiAlias(true);
        matrix = new Matrix();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // A 120 x 80 view gives radius 40, centered at (60, 40).
        radius = Math.min(viewWidth, viewHeight) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        if (drawable == null) {
            super.onDraw(canvas);
            return;
        } else {
            if (drawable instanceof BitmapDrawable) {
                // The shader is rebuilt on every draw, so a changed drawable or size is picked up
                // without extra state.
                BitmapShader shader = createShader((BitmapDrawable) drawable);
                imagePaint.setShader(shader);
                // 绘制圆形
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, imagePaint);
            } else {
                super.onDraw(canvas);
            }
        }
    }

    private BitmapShader createShader(BitmapDrawable drawable) {
        Bitmap bitmap = drawable.getBitmap();

        // 创建着色器，用于绘制 bitmap
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger ratio covers both sides: a 50 x 100 bitmap in a 120 x 80 view scales by
        // max(2.4, 0.8) = 2.4 to 120 x 240, anchored at the top-left, so its lower part falls
        // outside the circle.
        float scale = Math.max(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());

        // 按比例缩放图片宽高
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
        return shader;
    }
}
