package com.dranevan.assetandroid.bean;

/**
 * One business row of the mine tab (GET /versions/link/address). link_type: 1 in-app web view,
 * 2 sponsored course page, 3 link with the user id appended.
 */
public class ASBusinessInfoModel {
    private String name;
    private String desc;
    private String icon;
    private int link_type;
    private String link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getLink_type() {
        return link_type;
    }

    public void setLink_type(int link_type) {
        this.link_type = link_type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
