/*
 * Java side of a native callback object: the constructor asks native code for a handle, and each
 * public method passes one socket event, together with that handle, to the matching native method.
 * ASWebSocket's listener calls these on the GL thread.
 */
package com.dranevan.assetandroid.jni;

import okhttp3.Response;

public class ASWebSocketCall {

    /**
     * Handle returned by createNativeObject and passed unchanged to every native call.
     */
    long nativeSocketCall;

    public ASWebSocketCall() {
        nativeSocketCall = createNativeObject();
    }

    public void onOpen() {
        onOpen(nativeSocketCall);
    }

    public void onMessageBytes(byte[] bytes) {
        onMessageBytes(nativeSocketCall, bytes);
    }

    public void onMessageStr(String text) {
        onMessageStr(nativeSocketCall, text);
    }

    public void onClosed(int code, String reason) {
        onClosed(nativeSocketCall, code, reason);
    }

    public void onFailure(Throwable t, Response response) {
        onFailure(nativeSocketCall, t, response);
    }

    private native long createNativeObject();
    private native void onOpen(long nativeSocketCall);
    private native void onMessageBytes(long nativeSocketCall, byte[] bytes);
    private native void onMessageStr(long nativeSocketCall, String text);
    private native void onClosed(long nativeSocketCall, int code, String reason);
    private native void onFailure(long nativeSocketCall, Throwable t, Response response);

}
