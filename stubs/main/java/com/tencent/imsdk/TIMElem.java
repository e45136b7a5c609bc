// Stand-in for the Tencent IM SDK (native, and an IM service): in-memory, in this process.
package com.tencent.imsdk;

/** One part of a message: text, image or custom data. */
public abstract class TIMElem {
    public abstract TIMElemType getType();
}
