package com.dranevan.assetandroid.im.messaging;

/**
 * Result of an IM action: onSuccess with its data, onPicked with a chosen media item, onError with
 * the module, code and message. Callers override only what they need.
 */
public abstract class ChatCallback {
    public void onSuccess(Object data) {
    }

    public void onPicked(Object picked) {
    }

    public abstract void onError(String module, int errCode, String errMsg);
}
