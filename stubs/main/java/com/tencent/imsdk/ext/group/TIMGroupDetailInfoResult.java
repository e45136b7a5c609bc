// Stand-in for the Tencent IM SDK (native, and an IM service): in-memory, in this process.
package com.tencent.imsdk.ext.group;

/** A group's details as one answer of a group-info request. */
public class TIMGroupDetailInfoResult extends TIMGroupDetailInfo {
    public TIMGroupDetailInfoResult(String groupId, String groupName, String groupNotification, String groupOwner, long memberNum, String faceUrl) {
        super(groupId, groupName, groupNotification, groupOwner, memberNum, faceUrl);
    }
}
