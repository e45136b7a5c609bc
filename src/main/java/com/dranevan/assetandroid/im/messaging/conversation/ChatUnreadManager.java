/*
 * Gathers conversation helpers around the IM SDK and the app database: read marks, the
 * friend-request unread count, and the recent-conversation list. getConversationList reads the
 * SDK's local conversations, fetches names for the group ones in one request, then fills titles
 * from those names or from friend records before answering a ConversationResult.
 */
package com.dranevan.assetandroid.im.messaging.conversation;

import com.dranevan.assetandroid.DatabaseManager;
import com.dranevan.assetandroid.bean.ASFriend;
import com.dranevan.assetandroid.im.bean.ASConversationInfo;
import com.dranevan.assetandroid.im.messaging.ChatCallback;
import com.dranevan.assetandroid.im.messaging.sender.ChatManager;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Read marks of conversations, the unread friend-request count (kept in the database), and the
 * recent-conversation list.
 */
public class ChatUnreadManager {
    /**
     * Created eagerly when the class loads; it has no fields of its own.
     */
    private static final ChatUnreadManager instance = new ChatUnreadManager();

    public static ChatUnreadManager getInstance() {
        return instance;
    }

    public void markRead(TIMConversation conversation) {
        // Both results are ignored, so callers learn nothing of success or failure.
        conversation.setReadMessage(null, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Counts unread friend requests from the database, not unread chat messages.
     */
    public int getUnreadCount() {
        return DatabaseManager.getInstance().countUnreadFriendRequests();
    }

    public void clearUnread() {
        DatabaseManager.getInstance().markFriendRequestsRead();
    }

    /**
     * Answers a ConversationResult. Titles: the group's name, or the friend's nickname and avatar
     * from the database; else the id.
     */
    public void getConversationList(final ChatCallback callback) {
        // Triggers the IM login for the session user when needed before the conversation list is
        // read.
        ChatManager.login();
        final List<TIMConversation> conversations = TIMManager.getInstance().getConversationList();
        List<String> groupIds = new ArrayList<>();
        for (TIMConversation conversation : conversations) {
            if (conversation.getType() == TIMConversationType.Group) {
                groupIds.add(conversation.getPeer());
            }
        }
        // One request covers every group conversation; on failure the callback gets only the error
        // and no list, not even the one-to-one rows.
        TIMGroupManager.getInstance().getGroupInfo(groupIds, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onError(int code, String desc) {
                callback.onError("ChatUnreadManager", code, desc);
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> groups) {
                Map<String, String> groupNames = new HashMap<>();
                for (TIMGroupDetailInfoResult group : groups) {
                    groupNames.put(group.getGroupId(), group.getGroupName());
                }
                // Opened inside the callback, before the per-row friend lookups read it.
                DatabaseManager.getInstance().openDatabase();
                List<ASConversationInfo> items = new ArrayList<>();
                // Rows keep the order of the SDK's list, e.g. group g1 named Team and unknown peer
                // u2 give (g1, true, Team, null) then (u2, false, u2, null).
                for (TIMConversation conversation : conversations) {
                    String id = conversation.getPeer();
                    boolean isGroup = conversation.getType() == TIMConversationType.Group;
                    String title = id;
                    String icon = null;
                    // A group missing from the reply keeps its id as title; groups never get an
                    // icon here.
                    if (isGroup && groupNames.get(id) != null) {
                        title = groupNames.get(id);
                    } else if (!isGroup) {
                        ASFriend friend = DatabaseManager.getInstance().findFriendByImId(id);
                        // Both the friend and its user must exist; otherwise the row shows the raw
                        // IM id.
                        if (friend != null && friend.getUser() != null) {
                            title = friend.getUser().getNickname();
                            icon = friend.getUser().getAvatar();
                        }
                    }
                    items.add(new ASConversationInfo(id, isGroup, title, icon));
                }
                callback.onSuccess(new ConversationResult(items));
            }
        });
    }
}
