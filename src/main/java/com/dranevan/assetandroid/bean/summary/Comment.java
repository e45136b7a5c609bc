/*
 * Holds one comment: its id, text and creation time, the commenter as an EasyUser, and
 * reply_to_user, which stays null until set.
 */
package com.dranevan.assetandroid.bean.summary;

/**
 * 评论: id, user, reply_to_user, text, created_at
 */
public class Comment {
    private String id;
    private EasyUser user;
    /**
     * Both users are EasyUser, so an unset avatar on either one reads "" rather than null.
     */
    private EasyUser reply_to_user;
    private String text;
    /**
     * Kept as text; nothing here parses or formats it.
     */
    private String created_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public EasyUser getUser() {
        return user;
    }

    public void setUser(EasyUser user) {
        this.user = user;
    }

    public EasyUser getReply_to_user() {
        return reply_to_user;
    }

    public void setReply_to_user(EasyUser reply_to_user) {
        this.reply_to_user = reply_to_user;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
