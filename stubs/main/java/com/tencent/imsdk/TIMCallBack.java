// Stand-in for the Tencent IM SDK (native, and an IM service): in-memory, in this process.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
