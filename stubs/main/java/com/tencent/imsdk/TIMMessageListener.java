// Stand-in for the Tencent IM SDK (native, and an IM service): in-memory, in this process.
package com.tencent.imsdk;

import java.util.List;

/** Told of the messages delivered to the login user (on the main looper). */
public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
