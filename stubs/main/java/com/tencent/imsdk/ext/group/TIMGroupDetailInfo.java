// Stand-in for the Tencent IM SDK (native, and an IM service): in-memory, in this process.
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfo {
    private final String groupId;
    private final String groupName;
    private final String groupNotification;
    private final String groupOwner;
    private final long memberNum;
    private final String faceUrl;

    public TIMGroupDetailInfo(String groupId, String groupName, String groupNotification, String groupOwner, long memberNum, String faceUrl) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupNotification = groupNotification;
        this.groupOwner = groupOwner;
        this.memberNum = memberNum;
        this.faceUrl = faceUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupNotification() {
        return groupNotification;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public long getMemberNum() {
        return memberNum;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
