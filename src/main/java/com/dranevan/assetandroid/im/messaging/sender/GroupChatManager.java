/*
 * Group chat session kept as one shared instance. setGroupInfo hands the group to the base chat
 * state, then asks the IM SDK for that group's details and passes the first result's non-empty
 * name to the listener as the title. release clears the listener after the base release, so a
 * lookup that finishes later sets no title.
 */
package com.dranevan.assetandroid.im.messaging.sender;

import android.text.TextUtils;

import com.dranevan.assetandroid.im.bean.ASGroupInfo;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.util.Collections;
import java.util.List;

/**
 * Chats in a group. The listener gets the group's current name as the title.
 */
public class GroupChatManager extends ChatManager {
    private static final GroupChatManager instance = new GroupChatManager();

    private GroupChatListener listener;

    public static GroupChatManager getInstance() {
        return instance;
    }

    public void setListener(GroupChatListener listener) {
        this.listener = listener;
    }

    public void setGroupInfo(ASGroupInfo groupInfo) {
        setChatInfo(groupInfo);
        TIMGroupManager.getInstance().getGroupInfo(Collections.singletonList(groupInfo.getId()),
                new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
                    // Failures are dropped, so the title stays as it was.
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess(List<TIMGroupDetailInfoResult> results) {
                        // The lookup asks for one id, so only the first result is read; an empty
                        // list, a blank name or a cleared listener leave the title unchanged.
                        if (listener != null && results.size() > 0 && !TextUtils.isEmpty(results.get(0).getGroupName())) {
                            listener.setTitle(results.get(0).getGroupName());
                        }
                    }
                });
    }

    /** Stores the message on this device only (not sent), as written by selfImId. */
    public void addMessage(TIMMessage message, String selfImId, boolean isRead) {
        saveLocal(message, selfImId, isRead);
    }

    @Override
    public void release() {
        super.release();
        // Cleared after super.release, so a group lookup still running finds no listener.
        listener = null;
    }

    public interface GroupChatListener {
        void onFinish();

        void setTitle(String title);
    }
}
