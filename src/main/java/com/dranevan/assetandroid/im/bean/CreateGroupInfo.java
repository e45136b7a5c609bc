package com.dranevan.assetandroid.im.bean;

/**
 * Reply of creating a group: its id and name.
 */
public class CreateGroupInfo {
    private String group_id;
    private String name;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
