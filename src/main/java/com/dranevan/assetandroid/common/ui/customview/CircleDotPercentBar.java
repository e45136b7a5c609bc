/*
 * Draws a circular progress ring: a full track circle, an arc sweeping clockwise from 12 o'clock
 * by percent of 360 degrees, and a round dot at the arc's leading end. Colors, widths, dot size
 * and the starting percent come from XML attributes. onSizeChanged fixes the arc bounds for each
 * size, while onDraw recomputes the center and radii on every frame.
 */
package com.dranevan.assetandroid.common.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.util.DisplayUtil;

public class CircleDotPercentBar extends View {

    private int trackColor;//轨道颜色
    private float trackWidth;//轨道宽度

    private int progressColor;//进度弧形颜色
    private float progressWidth;//进度弧形宽度

    private int dotColor;//进度点颜色
    private float dotSize;//进度点直径

    private float percent;//当前进度

    private Paint trackPaint;//画轨道的画笔
    private Paint progressPaint;//画进度的画笔
    private Paint dotPaint;//画进度点的画笔

    private RectF arcBounds;

    private Context context;

    public CircleDotPercentBar(Context context) {
        this(context, null);
    }

    public CircleDotPercentBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleDotPercentBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleDotPercentBar, defStyleAttr, 0);
        // Attributes are read by their index in the CircleDotPercentBar styleable; track and
        // progress widths are scaled to three quarters of the given size.
        trackColor = typedArray.getColor(5, 0xFF494A4E);
        trackWidth = typedArray.getDimensionPixelSize(6, DisplayUtil.dpToPx(context, 1)) * 0.75f;
        progressColor = typedArray.getColor(2, 0xFF8BEBFB);
        progressWidth = typedArray.getDimensionPixelSize(3, DisplayUtil.dpToPx(context, 2)) * 0.75f;
        dotColor = typedArray.getColor(0, 0xFF8BEBFB);
        dotSize = typedArray.getDimensionPixelSize(1, DisplayUtil.dpToPx(context, 9));
        // percent is on a 0 to 100 scale, since onDraw divides it by 100 before mapping it to
        // degrees.
        percent = typedArray.getFloat(4, 20.09f);
        typedArray.recycle();
        initPaints();
    }

    private void initPaints() {

        //边框画笔
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(trackWidth);
        trackPaint.setColor(trackColor);

        //进度画笔
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setColor(progressColor);

        //进度点画笔
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The dot is drawn with drawPoint, so a ROUND cap with stroke width dotSize gives a filled
        // circle dotSize across.
        dotPaint.setStrokeWidth(dotSize);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setColor(dotColor);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //计算圆心的位置
        int mCenterX = (w + getPaddingLeft() - getPaddingRight()) / 2;
        // The center is the middle of the padded area: width 200 with left padding 20 and right
        // padding 0 gives (200 + 20 - 0) / 2 = 110, halfway between 20 and 200.
        int mCenterY = (h + getPaddingTop() - getPaddingBottom()) / 2;

        //计算圆环半径
        int mRadius = Math.min(mCenterX - getPaddingLeft(), mCenterY - getPaddingTop()) - DisplayUtil.dpToPx(context, 11);
        //设置圆弧的区域
        arcBounds = new RectF(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //计算圆心的位置
        int mCenterX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
        // The track is inset 1 dp from the padded edge and the arc 11 dp, so dotRadius, 10 dp
        // inside the track, matches the arc radius up to pixel rounding and keeps the dot on the
        // arc.
        int mCenterY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;

        //计算圆环半径
        int mRadius = Math.min(mCenterX - getPaddingLeft(), mCenterY - getPaddingTop()) - DisplayUtil.dpToPx(context, 1);

        //进度点的半径，模拟点击效果
        int dotRadius = mRadius - DisplayUtil.dpToPx(context, 10);

        //内圆
        canvas.drawCircle(mCenterX, mCenterY, mRadius, trackPaint);

        //圆环
        float sweepAngle = percent / 100.0f * 360;
        // Starting at -90 puts the arc's start at the top, and the sweep is capped at a full
        // circle; 25 percent gives a 90 degree quarter arc.
        canvas.drawArc(arcBounds, -90, sweepAngle > 360 ? 360 : sweepAngle, false, progressPaint);

        // The angle is measured clockwise from the top, so x adds the sine and y subtracts the
        // cosine: at 90 degrees sin is 1 and cos is 0, placing the dot at 3 o'clock.
        float dotX = (float) (mCenterX + dotRadius * Math.sin(Math.PI * sweepAngle / 180f));
        float dotY = (float) (mCenterY - dotRadius * Math.cos(Math.PI * sweepAngle / 180f));

        canvas.drawPoint(dotX, dotY, dotPaint);
    }


    public void setPercentData(float percent) {
        this.percent = percent;
        // invalidate schedules onDraw, which reads the new percent.
        invalidate();

    }
}
