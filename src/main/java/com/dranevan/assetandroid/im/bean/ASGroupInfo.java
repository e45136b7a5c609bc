package com.dranevan.assetandroid.im.bean;

import com.tencent.imsdk.TIMConversationType;

/**
 * A group conversation; the kind is Group from the start.
 */
public class ASGroupInfo extends ASChatInfo {
    public ASGroupInfo() {
        setType(TIMConversationType.Group);
    }
}
