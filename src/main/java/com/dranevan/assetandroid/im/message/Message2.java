/*
 * Pairs a message's content string with the MessageListener attached to it, through plain getters
 * and setters.
 */
package com.dranevan.assetandroid.im.message;

/**
 * 消息
 */

public class Message2 {
    private String content;
    private MessageListener listener;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MessageListener getListener() {
        return listener;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }
}
