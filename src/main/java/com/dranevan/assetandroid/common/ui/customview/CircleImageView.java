/*
 * Shows a BitmapDrawable cropped to a circle inside a white ring. onMeasure caches the view size
 * and a radius reduced by the 8 px stroke. onDraw paints the ring, then fills the same circle with
 * a BitmapShader scaled to cover the view. Other drawable kinds get the ring plus a plain
 * superclass draw, and a missing drawable gets no ring.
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

import com.dranevan.assetandroid.R;

public class CircleImageView extends AppCompatImageView {

    private Paint imagePaint = new Paint();
    private Matrix matrix;

    private float radius;
    private float viewWidth;
    private float viewHeight;

    private Paint borderPaint;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imagePaint.setAntiAlias(true);
        matrix = new Matrix();

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(8);
        borderPaint.setColor(context.getColor(R.color.white)); // 边框颜色为白色
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // A 100 x 100 view gives a radius of 50 - 8 = 42.
        radius = Math.min(viewWidth, viewHeight) / 2 - borderPaint.getStrokeWidth(); // 调整半径以减去边框宽度
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable drawable = getDrawable();

        if (drawable == null) {
            super.onDraw(canvas);
            return;
        } else {

            // The stroke straddles the radius, covering 38 to 46 in the 100 px example; the image
            // circle drawn next covers the inner half, leaving a 4 px ring outside the picture.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, borderPaint);

            if (drawable instanceof BitmapDrawable) {
                BitmapShader shader = createShader((BitmapDrawable) drawable);
                imagePaint.setShader(shader);
                //绘制圆形
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, imagePaint);
            } else {
                // Non-bitmap drawables are drawn whole over the ring and are not clipped to the
                // circle.
                super.onDraw(canvas);
            }
        }
    }

    private BitmapShader createShader(BitmapDrawable drawable) {
        Bitmap bitmap = drawable.getBitmap();

        //创建着色器，用于绘制bitmap
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger ratio makes the bitmap cover both dimensions; with no translation it stays
        // anchored at the top-left, so a 200 x 100 bitmap in a 100 x 100 view scales by 1 and
        // shows its left 100 px.
        float scale = Math.max(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());

        //按照比例缩放图片宽高
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
        return shader;
    }

}
