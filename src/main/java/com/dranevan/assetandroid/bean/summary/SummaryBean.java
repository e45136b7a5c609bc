/*
 * Holds a summary's basic fields plus nested cover and author objects. Flat getters reach into
 * those objects, so callers need no null checks of their own.
 */
package com.dranevan.assetandroid.bean.summary;

/**
 * 总结的基本信息: id, title, created_time, cover {name, url}, author {uid, nickname, avatar}.
 */
public class SummaryBean {
    private String id;
    private String title;
    private String created_time;
    private Cover cover;
    private EasyUser author;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public Cover getCover() {
        return cover;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    public EasyUser getAuthor() {
        return author;
    }

    public void setAuthor(EasyUser author) {
        this.author = author;
    }

    /**
     * Each flat getter falls back when its object is missing: null for text, 0 for getAuthorId.
     */
    public String getCoverUrl() {
        return cover != null ? cover.getUrl() : null;
    }

    public String getCoverName() {
        return cover != null ? cover.getName() : null;
    }

    /**
     * Returns 0 both when there is no author and when an author's uid was never set.
     */
    public long getAuthorId() {
        return author != null ? author.getUid() : 0;
    }

    public String getAuthorNickname() {
        return author != null ? author.getNickname() : null;
    }

    /**
     * Returns null when there is no author, but "" when an author has no avatar set, because
     * EasyUser defaults avatar to "".
     */
    public String getAuthorAvatar() {
        return author != null ? author.getAvatar() : null;
    }

    /**
     * The same name and url pair as DefaultCover.
     */
    public static class Cover {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
