/*
 * Wraps an upload reply: an array of name and url pairs, one pair for each uploaded file.
 */
package com.dranevan.assetandroid.bean.summary;

/**
 * 上传文件的结果: {files_url: [{name, url}]}
 */
public class EasyBeanCover {
    /**
     * The array stays null until set, so check it before indexing; an upload of one file is read
     * at index 0.
     */
    private FileUrl[] files_url;

    public FileUrl[] getFiles_url() {
        return files_url;
    }

    public void setFiles_url(FileUrl[] files_url) {
        this.files_url = files_url;
    }

    public static class FileUrl {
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
