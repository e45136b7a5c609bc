/*
 * Detects the soft keyboard by comparing the height of the window's visible display frame on each
 * global layout. A drop of more than 200 px is reported as shown, and a rise of more than 200 px
 * as hidden. observe builds an observer and then sets its listener; the layout callback is
 * registered in the constructor and is never removed by this class.
 */
package com.dranevan.assetandroid.common.ui.others;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * KeyBoard 状态监听
 */

public class KeyboardObserver {
    private View decorView;
    private KeyboardListener listener;

    public KeyboardObserver(Activity activity) {
        decorView = activity.getWindow().getDecorView();

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);

                int height = rect.height();
                int width = rect.width();
                System.out.println("" + height);

                // The first layout only records a baseline height, so nothing is reported then.
                if (previousHeight == 0) {
                    previousHeight = height;
                    return;
                }

                if (previousHeight == height) {
                    return;
                }

                // Example: going from 1800 to 1000 gives 800 > 200, so the keyboard counts as
                // shown with height 1000. Changes of 200 px or less do not move previousHeight, so
                // they add up against the old baseline.
                if (previousHeight - height > 200) {
                    if (listener != null) {
                        listener.onKeyboardShown(height, width);
                    }

                    previousHeight = height;
                    return;
                }

                if (height - previousHeight > 200) {
                    if (listener != null) {
                        // Passes the previous height, which is the smaller height measured while
                        // the keyboard was up.
                        listener.onKeyboardHidden(previousHeight, width);
                    }

                    previousHeight = height;
                    return;
                }

            }
        });
    }

    /**
     * Reachable only through observe. Any layouts between construction and this call find a null
     * listener and report nothing.
     */
    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public static void observe(Activity activity, KeyboardListener listener) {
        new KeyboardObserver(activity).setListener(listener);
    }


    public interface KeyboardListener {
        void onKeyboardShown(int height, int width);
        void onKeyboardHidden(int height, int width);
    }

    /**
     * Last visible frame height in pixels; 0 means no layout has been seen yet.
     */
    int previousHeight = 0;
}
