/*
 * Lays out the first child as the row content at the origin and the other children side by side
 * after its right edge (left swipe) or before its left edge, then reveals them by scrolling
 * horizontally. A mostly horizontal drag past the touch slop is intercepted, followed with a
 * clamped scroll, and snapped open or closed on release. menuWidth comes from onMeasure and is
 * used by layout and touch code.
 */
package com.dranevan.assetandroid.common.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row that swipes sideways to show a menu. The first child is the content, the others are
 * the menu, laid out after the content (left swipe) or before it. A tap inside an open row closes
 * it; in iOS mode a tap on the content only closes the row and does not reach the content.
 */
public class SwipeMenuLayout extends ViewGroup {

    private boolean ios = true;
    private boolean leftSwipe = true;
    private boolean swipeEnable = true;

    private int menuWidth;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    /**
     * Set on a down that closed the row in iOS mode; while set, every later event of that gesture
     * is consumed here.
     */
    private boolean swallow;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIos(boolean ios) {
        this.ios = ios;
    }

    public void setLeftSwipe(boolean leftSwipe) {
        this.leftSwipe = leftSwipe;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            scrollTo(0, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
            } else {
                // Menu children with a fixed positive width are measured exactly, others
                // unconstrained; all take the content's height.
                int w = child.getLayoutParams().width;
                child.measure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
                                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                menuWidth += child.getMeasuredWidth();
            }
        }
        // Width is the content width resolved against the parent spec; height is the content's
        // height as is.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                // Example: content 300 px, menus 80 and 60; left swipe places them at 300–380 and
                // 380–440, right swipe at -140 to -60 and -60 to 0.
                x = leftSwipe ? child.getMeasuredWidth() : -menuWidth;
            } else {
                child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
                x += child.getMeasuredWidth();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            swallow = false;
            View content = getChildAt(0);
            if (getScrollX() != 0 && content != null && ev.getX() + getScrollX() < content.getRight()
                    && ev.getX() + getScrollX() >= content.getLeft()) {
                // a tap on the content of an open row closes it
                scrollTo(0, 0);
                swallow = ios;
            }
        }
        if (swallow) {
            return true;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // A release within the touch slop of the down point on an open row counts as a tap.
        if (action == MotionEvent.ACTION_UP && getScrollX() != 0 && Math.abs(ev.getX() - downX) <= touchSlop) {
            // a tap on the menu: its click runs, then the row closes
            scrollTo(0, 0);
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Only a move wider than the slop and wider than its vertical part takes the
                // gesture, and the parent is told not to intercept so an enclosing list does not
                // scroll during the swipe.
                if (swipeEnable && menuWidth > 0 && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastX = downX;
                // Returning swipeEnable decides whether this view gets the rest of a gesture whose
                // down no child took.
                return swipeEnable;
            case MotionEvent.ACTION_MOVE:
                // Scroll moves opposite to the finger: dragging left by 20 px raises scrollX by
                // 20, then it is clamped to 0..menuWidth or -menuWidth..0.
                int target = getScrollX() + (int) (lastX - ev.getX());
                int min = leftSwipe ? 0 : -menuWidth;
                int max = leftSwipe ? menuWidth : 0;
                scrollTo(Math.max(min, Math.min(max, target)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Opens past half the menu width: with 140 px of menu, a release at scroll 71
                // opens fully and at 70 closes.
                boolean open = Math.abs(getScrollX()) > menuWidth / 2;
                scrollTo(open ? (leftSwipe ? menuWidth : -menuWidth) : 0, 0);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
