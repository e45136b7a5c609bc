/*
 * Draws a circular gauge: a full ring in the track colour, then an arc in the fill colour from the
 * top, sweeping clockwise in proportion to percent. setPercent clamps its input and redraws; both
 * paints share a 6 dp stroke.
 */
package com.dranevan.assetandroid.common.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.dranevan.assetandroid.R;

/**
 * 财富自由度 gauge: a ring filled clockwise from the top by percent (0–100, held at the ends).
 */
public class PercentLemon2 extends View {

    private float percent;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public PercentLemon2(Context context) {
        this(context, null);
    }

    public PercentLemon2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentLemon2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = 6 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.lemon_track));
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(stroke);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.lemon_fill));
    }

    public void setPercent(float percent) {
        // For example 150 becomes 100 and -5 becomes 0.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes are centred on the path, so insetting by half the stroke keeps the ring inside
        // the view.
        float half = trackPaint.getStrokeWidth() / 2;
        // The ring uses the shorter side and starts at the top-left, so in a non-square view it is
        // not centred.
        float size = Math.min(getWidth(), getHeight());
        bounds.set(half, half, size - half, size - half);
        canvas.drawOval(bounds, trackPaint);
        // Angle -90 is 12 o'clock; percent 25 sweeps 90 degrees, to 3 o'clock.
        canvas.drawArc(bounds, -90, percent / 100f * 360, false, fillPaint);
    }
}
