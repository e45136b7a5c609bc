package com.dranevan.assetandroid.common.ui.click;

import android.view.View;

public abstract class ThrottleClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // fires only when the previous click was at least a second ago
        if (currentTime - lastClickTime >= 1000) {
            // The timestamp is updated on every click, including ones that did not fire, so each
            // click is compared only with the click just before it.
            onThrottledClick(v);
        }
        lastClickTime = currentTime;
    }

    public abstract void onThrottledClick(View v);
}
