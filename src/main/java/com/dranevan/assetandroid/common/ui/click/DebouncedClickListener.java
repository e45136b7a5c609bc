/*
 * Forwards clicks to onDebouncedClick, dropping repeat clicks on the same view id within 500 ms of
 * the last forwarded one; a click on a different view id fires at once.
 */
package com.dranevan.assetandroid.common.ui.click;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private int intervalMillis = 500;
    private long lastClickTime;
    private int lastViewId;

    @Override
    public void onClick(View v) {
        if (v.getId() != lastViewId) {
            lastClickTime = System.currentTimeMillis();
            lastViewId = v.getId();
            onDebouncedClick(v);
        } else if (System.currentTimeMillis() - lastClickTime > intervalMillis) {
            // The time is stamped only when a click fires, so dropped clicks don't extend the
            // wait.
            onDebouncedClick(v);
            lastClickTime = System.currentTimeMillis();
            lastViewId = v.getId();
        }
    }

    public abstract void onDebouncedClick(View v);
}
