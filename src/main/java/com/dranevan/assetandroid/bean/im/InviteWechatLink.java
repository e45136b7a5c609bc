/*
 * Holds the four strings used to share a WeChat invitation: the page url, its title, a description
 * in content and an icon url, each with a getter and setter.
 */
package com.dranevan.assetandroid.bean.im;

/**
 * WeChat invitation link: page url, title, description and icon url.
 */
public class InviteWechatLink {
    private String url;
    private String title;
    /**
     * Holds the short description shown with the link, not the page body.
     */
    private String content;
    private String icon;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
