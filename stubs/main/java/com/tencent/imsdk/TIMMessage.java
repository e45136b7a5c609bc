// Stand-in for the Tencent IM SDK (native, and an IM service): in-memory, in this process.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A message: its parts plus what the store adds (sender, time in seconds, order, read mark,
 * status). A new message counts as the login user's own until it is stored.
 */
public class TIMMessage {
    private static long lastSeq;

    final List<TIMElem> elems = new ArrayList<>();
    String sender;
    boolean self = true;
    boolean read = true;
    long time = System.currentTimeMillis() / 1000;
    long seq;
    int customInt;
    TIMMessageStatus status = TIMMessageStatus.Invalid;
    TIMConversation conversation;

    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int index) {
        return index >= 0 && index < elems.size() ? elems.get(index) : null;
    }

    public int getElementCount() {
        return elems.size();
    }

    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return self;
    }

    public long timestamp() {
        return time;
    }

    public int getCustomInt() {
        return customInt;
    }

    public void setCustomInt(int value) {
        customInt = value;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /** Deletes the message from the local store of its conversation. */
    public boolean remove() {
        TIMConversation c = conversation;
        if (c == null || !c.remove(this)) {
            return false;
        }
        status = TIMMessageStatus.HasDeleted;
        return true;
    }

    /** Gives the message the next place in time order. */
    void stamp() {
        synchronized (TIMMessage.class) {
            seq = ++lastSeq;
        }
        time = System.currentTimeMillis() / 1000;
    }

    /** The copy a receiver stores: same parts, same time. */
    TIMMessage copyFor(String from) {
        TIMMessage copy = new TIMMessage();
        copy.elems.addAll(elems);
        copy.sender = from;
        copy.self = false;
        copy.read = false;
        copy.status = TIMMessageStatus.SendSucc;
        return copy;
    }
}
