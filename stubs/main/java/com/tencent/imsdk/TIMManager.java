// Stand-in for the Tencent IM SDK (native, and an IM service): in-memory, in this process.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point: the login user and every user's conversations. Callbacks arrive on the main
 * looper.
 */
public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    static {
        ImService.publish();
    }

    private final Map<String, Map<String, TIMConversation>> stores = new HashMap<>();
    private String loginUser = "";
    private final List<TIMMessageListener> listeners = new ArrayList<>();
    private final Map<String, List<TIMMessage>> undelivered = new HashMap<>(); // user -> messages no listener has had

    public static TIMManager getInstance() {
        return instance;
    }

    public void login(String identifier, String userSig, TIMCallBack callBack) {
        loginUser = identifier == null ? "" : identifier;
        post(callBack::onSuccess);
        post(this::notifyListeners); // the messages that came while the user was away
    }

    public void logout(TIMCallBack callBack) {
        loginUser = "";
        post(callBack::onSuccess);
    }

    public String getLoginUser() {
        return loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return conversation(loginUser, type, peer);
    }

    /** The login user's conversations that hold messages, the latest active first. */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        synchronized (this) {
            Map<String, TIMConversation> store = stores.get(loginUser);
            if (store != null) {
                for (TIMConversation c : store.values()) {
                    if (c.lastSeq() > 0) {
                        list.add(c);
                    }
                }
            }
        }
        list.sort((a, b) -> Long.compare(b.lastSeq(), a.lastSeq()));
        return list;
    }

    /** Listeners are told of the login user's new messages, each message once; one listener is added once. */
    public synchronized void addMessageListener(TIMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    synchronized void received(String user, TIMMessage msg) {
        List<TIMMessage> list = undelivered.get(user);
        if (list == null) {
            list = new ArrayList<>();
            undelivered.put(user, list);
        }
        list.add(msg);
        post(this::notifyListeners);
    }

    private void notifyListeners() {
        List<TIMMessage> msgs;
        List<TIMMessageListener> to;
        synchronized (this) {
            msgs = undelivered.get(loginUser);
            if (listeners.isEmpty() || msgs == null || msgs.isEmpty()) {
                return;
            }
            undelivered.remove(loginUser);
            to = new ArrayList<>(listeners);
        }
        for (TIMMessageListener listener : to) {
            listener.onNewMessages(msgs);
        }
    }

    /** The service side (a server sending as an admin account): stores msg, unread, in to's C2C conversation with from. */
    public void deliver(String from, String to, TIMMessage msg) {
        conversation(to, TIMConversationType.C2C, from).receive(msg.copyFor(from));
    }

    synchronized TIMConversation conversation(String user, TIMConversationType type, String peer) {
        Map<String, TIMConversation> store = stores.get(user);
        if (store == null) {
            store = new HashMap<>();
            stores.put(user, store);
        }
        String key = type + "/" + peer;
        TIMConversation c = store.get(key);
        if (c == null) {
            c = new TIMConversation(user, type, peer);
            store.put(key, c);
        }
        return c;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
