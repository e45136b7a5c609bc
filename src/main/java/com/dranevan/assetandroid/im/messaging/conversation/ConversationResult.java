/*
 * Wraps the conversation rows so they travel as the single Object of ChatCallback.onSuccess; the
 * given list is kept as is, not copied.
 */
package com.dranevan.assetandroid.im.messaging.conversation;

import com.dranevan.assetandroid.im.bean.ASConversationInfo;

import java.util.List;

/**
 * The recent conversations, latest active first.
 */
public class ConversationResult {
    private final List<ASConversationInfo> conversations;

    public ConversationResult(List<ASConversationInfo> conversations) {
        this.conversations = conversations;
    }

    public List<ASConversationInfo> getConversations() {
        return conversations;
    }
}
