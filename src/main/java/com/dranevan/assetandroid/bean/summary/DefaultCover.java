/*
 * Holds one server image as a name and url pair, the same shape as EasyBeanCover.FileUrl and
 * SummaryBean.Cover.
 */
package com.dranevan.assetandroid.bean.summary;

/**
 * 服务端图片: name (提交时使用) 与 url (显示用)
 */
public class DefaultCover {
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
