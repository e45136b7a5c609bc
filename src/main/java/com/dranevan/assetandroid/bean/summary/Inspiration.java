/*
 * Holds one inspiration prompt for writing a summary as a single content string.
 */
package com.dranevan.assetandroid.bean.summary;

/**
 * 写总结的灵感提示
 */
public class Inspiration {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
