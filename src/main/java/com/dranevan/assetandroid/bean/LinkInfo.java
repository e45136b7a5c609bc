/*
 * Carries one shared web link's id, url, title and favicon as plain strings, each with a getter
 * and setter.
 */
package com.dranevan.assetandroid.bean;

import java.io.Serializable;

/**
 * A shared web link as the server describes it (POST /common/link).
 */
public class LinkInfo implements Serializable {
    /**
     * Every field is a String, so the Serializable declaration holds without extra handling and
     * the object can be passed whole as an Intent or Bundle extra.
     */
    private String id;
    private String url;
    private String title;
    private String favicon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFavicon() {
        return favicon;
    }

    public void setFavicon(String favicon) {
        this.favicon = favicon;
    }
}
