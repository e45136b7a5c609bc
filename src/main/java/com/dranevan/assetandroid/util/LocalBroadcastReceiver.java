/*
 * Adapts BroadcastReceiver to a listener supplied at construction and forwards each broadcast's
 * context and intent to it; with a null listener, broadcasts are ignored.
 */
package com.dranevan.assetandroid.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalBroadcastReceiver extends BroadcastReceiver{

    private OnReceiveListener listener;

    public LocalBroadcastReceiver(OnReceiveListener listener) {
        this.listener = listener;
    }

    public interface OnReceiveListener {
        void onReceive(Context context, Intent intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onReceive(context, intent);
        }
    }
}
