/*
 * Draws a count badge behind its text. onMeasure sizes the view from the text length and ignores
 * the parent's measure specs. onDraw paints a circle for one character or a pill for longer text,
 * then the text. The fill color, white text and 10 sp size are fixed in initPaint.
 */
package com.dranevan.assetandroid.common.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.dranevan.assetandroid.R;

public class ASUnreadCountTextView extends AppCompatTextView {

    private Context context;
    private int badgeSize = 0;
    private Paint badgePaint;

    public ASUnreadCountTextView(Context context) {
        super(context);
        this.context = context;
        // context must be stored before dpToPx runs, since dpToPx reads it for the display
        // density.
        badgeSize = dpToPx(16);
        initPaint();
    }

    public ASUnreadCountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        badgeSize = dpToPx(16);
        initPaint();
    }

    public ASUnreadCountTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        badgeSize = dpToPx(16);
        initPaint();
    }

    private void initPaint() {
        badgePaint = new Paint();
        badgePaint.setColor(ContextCompat.getColor(context, R.color.ASRedDotColor));
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Empty text gets no background; one character gets a badgeSize circle, matching the
        // square size onMeasure gives it.
        if (getText().length()==1) {
            canvas.drawOval(new RectF(0, 0, badgeSize, badgeSize), badgePaint);
        }else if (getText().length()>1){
            canvas.drawRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), getMeasuredHeight()/2, getMeasuredHeight()/2, badgePaint);
        }

        super.onDraw(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = badgeSize;
        int height = badgeSize;
        if (getText().length()>1) {
            // Each extra character adds 5 dp: "123" at density 3 gives 48 + dpToPx(10) = 48 + 30 =
            // 78 px wide and 48 px high.
            width = badgeSize + dpToPx((getText().length()-1)*5);
        }
        setMeasuredDimension(width, height);

    }

    private int dpToPx(int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
