/*
 * Vertical index bar of the 26 letters and "#", split into equal slots over the view's height. A
 * touch maps its y position to a slot and, when the slot differs from the last one, reports its
 * letter to the listener and redraws it highlighted. Lifting or cancelling the touch clears the
 * highlight.
 */
package com.dranevan.assetandroid.common.pinyinsort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A–Z and "#" index. Touching or dragging over a letter reports it once per change and
 * draws it highlighted.
 */
public class WaveSideBarView extends View {
    private static final String[] INDEXES = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected = -1;
    private OnSelectIndexListener listener;

    public WaveSideBarView(Context context) {
        this(context, null);
    }

    public WaveSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectIndexItemListener(OnSelectIndexListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = (float) getHeight() / INDEXES.length;
        for (int i = 0; i < INDEXES.length; i++) {
            paint.setColor(i == selected ? Color.parseColor("#4A90E2") : Color.GRAY);
            // Ascent is negative, so subtracting half of ascent plus descent centres the glyph on
            // the slot's midpoint.
            canvas.drawText(INDEXES[i], getWidth() / 2f, itemHeight * (i + 0.5f) - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: height 540 and y 100 give 100 / 540 * 27 = 5, which is "F". The clamp maps
        // drags above or below the bar to "A" or "#".
        int index = (int) (event.getY() / getHeight() * INDEXES.length);
        index = Math.max(0, Math.min(INDEXES.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != selected) {
                    selected = index;
                    if (listener != null) {
                        listener.onSelectIndexItem(INDEXES[index]);
                    }
                    invalidate();
                }
                return true;
            default:
                // Resetting to -1 means the next touch reports its letter even if it is the same
                // as the last one.
                selected = -1;
                invalidate();
                // Returning true for every action keeps this view receiving the rest of the
                // gesture.
                return true;
        }
    }

    public interface OnSelectIndexListener {
        void onSelectIndexItem(String tag);
    }
}
