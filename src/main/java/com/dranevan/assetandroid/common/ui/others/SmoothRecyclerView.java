/*
 * A RecyclerView whose smoothScrollTo brings a position to the top edge. If the item is attached,
 * it scrolls by that child's top offset. If the item is above, smoothScrollToPosition is enough.
 * If it is below, smoothScrollToPosition stops with the item in view, so the target is recorded
 * for a follow-up alignment.
 */
package com.dranevan.assetandroid.common.ui.others;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 实现recycer view的smooth scroll to位置
 */

public class SmoothRecyclerView extends RecyclerView {

    /**
     * Last position requested below the attached range; valid while scrollPending is true.
     */
    public int targetPosition;
    public boolean scrollPending;

    public SmoothRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public SmoothRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void smoothScrollTo(int position) {
        // These are the layout positions of the first and last attached children.
        int firstItem = getChildLayoutPosition(getChildAt(0));
        int lastiItem = getChildLayoutPosition(getChildAt(getChildCount() - 1));

        if (position < firstItem) {
            smoothScrollToPosition(position);
        } else if (position <= lastiItem) {
            // Child index is the position minus the first attached position. For example, first 10
            // and position 13 give child 3, and that child's top in pixels is the scroll distance.
            int target = position - firstItem;
            if (0 <= target && target < getChildCount()) {
                int top = getChildAt(target).getTop();
                smoothScrollBy(0, top);

            }
        } else {
            // targetPosition and scrollPending are only set here; the owner of the list reads and
            // clears them.
            smoothScrollToPosition(position);
            targetPosition = position;
            scrollPending = true;
        }
    }
}
