/*
 * Calls onLoadMore when a RecyclerView settles idle with its last item fully visible after a
 * downward scroll. Subclasses implement onLoadMore and may override onScrollStateSettled. The
 * layout manager must be a LinearLayoutManager, or the cast fails.
 */
package com.dranevan.assetandroid.common.ui.others;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 滑动到底部，加载更多数据
 */

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private boolean isScrollingDown = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Runs on every state change, including dragging and settling, not only idle.
        onScrollStateSettled();

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // Requiring a downward last scroll keeps a list that ends at its bottom after an upward
        // fling from loading.
        if (newState == RecyclerView.SCROLL_STATE_IDLE
                && linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager.getItemCount() - 1
                && isScrollingDown) {

            onLoadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Holds only the direction of the most recent scroll delta.
        isScrollingDown = dy > 0;
    }

    public void onScrollStateSettled() {}

    public abstract void onLoadMore();
}
