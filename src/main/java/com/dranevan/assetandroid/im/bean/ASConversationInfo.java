/*
 * Immutable row value: ChatUnreadManager builds one per recent conversation, and its four fields
 * never change after construction.
 */
package com.dranevan.assetandroid.im.bean;

/**
 * One row of the recent-conversation list: peer or group id, title and icon.
 */
public class ASConversationInfo {
    private final String id;
    private final boolean group;
    private final String title;
    /**
     * Null for groups and for one-to-one peers with no friend record holding a user.
     */
    private final String iconUrl;

    public ASConversationInfo(String id, boolean group, String title, String iconUrl) {
        this.id = id;
        this.group = group;
        this.title = title;
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public boolean isGroup() {
        return group;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
