// Stand-in for the Tencent IM SDK (native, and an IM service): in-memory, in this process.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * One user's conversation with a peer (a user or a group), holding its messages oldest first.
 * Sending stores the message here and a copy, unread, in each receiver's conversation.
 */
public class TIMConversation {
    private final String owner;
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<>();
    private TIMMessageDraft draft;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /**
     * Delivery happens in memory: each receiver's copy is stored in its conversation before this
     * returns, while the SDK sends through its server and delivers later. The outcome reaches
     * callBack through TIMManager.post.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callBack) {
        msg.sender = owner;
        msg.self = true;
        msg.read = true;
        msg.status = TIMMessageStatus.Sending;
        store(msg);

        int code = 0;
        String desc = "";
        List<String> receivers = new ArrayList<>();
        for (TIMElem elem : msg.elems) {
            if (elem instanceof TIMImageElem && !((TIMImageElem) elem).upload()) {
                code = 6004;
                desc = "image file not found";
            }
        }
        if (type == TIMConversationType.C2C) {
            receivers.add(peer);
        } else {
            List<String> members = TIMGroupManager.getInstance().members(peer);
            if (members == null) {
                code = 10010;
                desc = "group not exist";
            } else if (!members.contains(owner)) {
                code = 10007;
                desc = "not a group member";
            } else {
                receivers.addAll(members);
            }
        }
        if (code == 0) {
            for (String receiver : receivers) {
                if (!receiver.equals(owner)) {
                    String key = type == TIMConversationType.C2C ? owner : peer;
                    TIMManager.getInstance().conversation(receiver, type, key).receive(msg.copyFor(owner));
                }
            }
        }
        final int result = code;
        final String resultDesc = desc;
        TIMManager.post(() -> {
            msg.status = result == 0 ? TIMMessageStatus.SendSucc : TIMMessageStatus.SendFail;
            if (result == 0) {
                callBack.onSuccess(msg);
            } else {
                callBack.onError(result, resultDesc);
            }
        });
    }

    /** Stores a message without sending it, as coming from sender. */
    public TIMMessage saveMessage(TIMMessage msg, String sender, boolean isReaded) {
        msg.sender = sender;
        msg.self = owner.equals(sender);
        msg.read = isReaded || msg.self;
        msg.status = TIMMessageStatus.LocalImported;
        store(msg);
        return msg;
    }

    /** Up to count messages older than last (null: the newest), newest first. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> callBack) {
        final List<TIMMessage> page = page(count, last);
        TIMManager.post(() -> callBack.onSuccess(page));
    }

    /**
     * This behaves the same as getMessage, while the SDK reads getLocalMessage only from the local
     * store and getMessage may fetch from the server.
     */
    public void getLocalMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> callBack) {
        getMessage(count, last, callBack);
    }

    public long getUnreadMessageNum() {
        synchronized (messages) {
            long count = 0;
            for (TIMMessage m : messages) {
                if (!m.read) {
                    count++;
                }
            }
            return count;
        }
    }

    /** Marks read every message up to upTo (null: all). */
    public void setReadMessage(TIMMessage upTo, TIMCallBack callBack) {
        synchronized (messages) {
            for (TIMMessage m : messages) {
                if (upTo == null || m.seq <= upTo.seq) {
                    m.read = true;
                }
            }
        }
        TIMManager.post(callBack::onSuccess);
    }

    public void setDraft(TIMMessageDraft draft) {
        this.draft = draft;
    }

    public TIMMessageDraft getDraft() {
        return draft;
    }

    private List<TIMMessage> page(int count, TIMMessage last) {
        List<TIMMessage> page = new ArrayList<>();
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0 && page.size() < count; i--) {
                TIMMessage m = messages.get(i);
                if (last == null || m.seq < last.seq) {
                    page.add(m);
                }
            }
        }
        return page;
    }

    void store(TIMMessage msg) {
        synchronized (messages) {
            messages.remove(msg);
            msg.conversation = this;
            msg.stamp();
            messages.add(msg);
        }
    }

    /** Stores a message delivered to this conversation's owner and hands it to the listeners. */
    void receive(TIMMessage msg) {
        store(msg);
        TIMManager.getInstance().received(owner, msg);
    }

    boolean remove(TIMMessage msg) {
        synchronized (messages) {
            return messages.remove(msg);
        }
    }

    /** Order of the newest message, 0 when empty. */
    long lastSeq() {
        synchronized (messages) {
            return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).seq;
        }
    }
}
