/*
 * Post data that extends SummaryBean with the post text, its edit time, view, thumb-up and comment
 * counters, a game id and a thumb-up flag. It adds no behaviour beyond getters and setters, and
 * the accessor names keep the underscore style of the fields.
 */
package com.dranevan.assetandroid.bean.summary;

public class RespAddSummary extends SummaryBean{

    private String content;
    /**
     * Kept as a raw string; no parsing or format check happens here.
     */
    private String edited_time;
    private int view_count;
    private long game_id;
    private int thumb_up_count;
    private int comment_count;
    /**
     * Read through isThumb_up rather than a get-prefixed getter; it stays false until set, just as
     * the int counters stay 0.
     */
    private boolean thumb_up;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEdited_time() {
        return edited_time;
    }

    public void setEdited_time(String edited_time) {
        this.edited_time = edited_time;
    }

    public int getView_count() {
        return view_count;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public long getGame_id() {
        return game_id;
    }

    public void setGame_id(long game_id) {
        this.game_id = game_id;
    }

    public int getThumb_up_count() {
        return thumb_up_count;
    }

    public void setThumb_up_count(int thumb_up_count) {
        this.thumb_up_count = thumb_up_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public boolean isThumb_up() {
        return thumb_up;
    }

    public void setThumb_up(boolean thumb_up) {
        this.thumb_up = thumb_up;
    }
}
