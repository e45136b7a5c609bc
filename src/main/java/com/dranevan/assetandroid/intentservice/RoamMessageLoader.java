/*
 * Fetches recent roam messages for every group conversation the IM SDK currently lists and
 * announces each finished group by local broadcast. It collects the peers of group conversations
 * and publishes that list as PendingGroupIds.groupIds. It then requests the latest 100 messages
 * per group. Each callback, on success or failure, removes its group id from the shared list, so
 * the list holds the groups still waiting for an answer.
 */
package com.dranevan.assetandroid.intentservice;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dranevan.assetandroid.im.imutil.ImConfig;
import com.dranevan.assetandroid.im.messaging.PendingGroupIds;
import com.dranevan.assetandroid.util.Logger;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class RoamMessageLoader {
    /**
     * Used only to reach LocalBroadcastManager; both roam-message services pass the application
     * context.
     */
    private Context context;

    public RoamMessageLoader(Context context) {
        this.context = context;
    }

    public void execute() {
        loadRoamMessages();
    }

    private void loadRoamMessages() {
        Logger.getInstance().logDebug("service_roamMsg_jobS, run...");
        List<TIMConversation> allConversations = TIMManager.getInstance().getConversationList();
        Logger.getInstance().logDebug("service_roamMsg_jobS, run...conversation_size = " + allConversations.size());
        List<String> groupIds = new ArrayList<>();

        // 遍历整个会话列表，取出群会话
        for (int i = 0; i < allConversations.size(); i++) {
            // Only group conversations with a non-empty peer id are kept; conversations of other
            // types are skipped.
            if (allConversations.get(i).getType() == TIMConversationType.Group && allConversations.get(i).getPeer().length() > 0) {
                groupIds.add(allConversations.get(i).getPeer());
            }
        }

        // With no groups the shared pending list is left as it was.
        if (groupIds.size() == 0) {
            return;
        }

        // The list object itself is shared rather than copied, so removals in the callbacks change
        // what PendingGroupIds.groupIds holds.
        PendingGroupIds.groupIds = groupIds;
        Logger.getInstance().logDebug("service_roamMsg, run...list_size = " + groupIds.size());
        for (int i = 0; i < groupIds.size(); i++) {
            Logger.getInstance().logDebug("load_msg, load_group_id = " + groupIds.get(i));

            // When ImConfig.enabled is false no request is sent, and the ids stay in the pending
            // list.
            if (ImConfig.enabled) {
                // Captured as an effectively final local so that each callback removes and
                // broadcasts its own group id.
                String groupId = groupIds.get(i);
                TIMManager.getInstance()
                        .getConversation(TIMConversationType.Group, groupIds.get(i))
                        .getMessage(
                                100,      //获取此会话最近的 100 条消息
                                null,     //不指定从哪条消息开始获取 - 等同于从最新的消息开始往前
                                new TIMValueCallBack<List<TIMMessage>>() {//回调接口
                                    @Override
                                    public void onError(int code, String desc) {
                                        //错误码 code 和错误描述 desc，可用于定位请求失败原因
                                        Logger.getInstance().logDebug("loadChatMessages() getMessage failed, code = " + code + ", desc = " + desc);
                                        // Removing by String calls remove(Object), which drops the
                                        // first equal id rather than removing by index.
                                        PendingGroupIds.groupIds.remove(groupId);
                                    }

                                    @Override
                                    public void onSuccess(List<TIMMessage> msgs) {
                                        handleMessages(msgs);
                                    }

                                    public void handleMessages(List<TIMMessage> msgs) {
                                        PendingGroupIds.groupIds.remove(groupId);
                                        // The broadcast carries only the group id; the fetched
                                        // messages are not attached to the intent.
                                        Intent intent = new Intent("com.dranevan.assetandroid_UPDATE_GROUP_MSG");
                                        intent.putExtra("group_id", groupId);
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        Logger.getInstance().logDebug("cast_send, group_id = " + groupId);
                                    }
                                }
                        );
            }
        }
    }
}
