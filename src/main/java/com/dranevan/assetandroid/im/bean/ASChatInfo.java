package com.dranevan.assetandroid.im.bean;

import com.tencent.imsdk.TIMConversationType;

import java.io.Serializable;

/**
 * The conversation a chat screen shows: peer IM id or group id, kind, and title. Passed between
 * screens as the "CHAT_INFO" extra.
 */
public class ASChatInfo implements Serializable {
    private String id;
    private TIMConversationType type;
    private String chatName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TIMConversationType getType() {
        return type;
    }

    public void setType(TIMConversationType type) {
        this.type = type;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }
}
