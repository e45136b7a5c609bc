package com.dranevan.assetandroid.im.messaging.sender;

import com.dranevan.assetandroid.im.bean.ASChatInfo;
import com.tencent.imsdk.TIMMessage;

/**
 * Chats with one user.
 */
public class C2CChatManager extends ChatManager {
    private static final C2CChatManager instance = new C2CChatManager();

    public static C2CChatManager getInstance() {
        return instance;
    }

    public void init(ASChatInfo chatInfo) {
        setChatInfo(chatInfo);
    }

    /** Stores the message on this device only (not sent), as written by selfImId. */
    public void sendMessage(TIMMessage message, String selfImId, boolean isRead) {
        saveLocal(message, selfImId, isRead);
    }
}
