/*
 * Runs one instant-messaging conversation described by a serialized `ASChatInfo` extra, hosting it
 * in an `ASChatLayout`. For one-to-one chats it compares a locally queried profile with one
 * fetched through a callback, and refreshes the message list when the nickname or face URL differ.
 * For group chats it listens on a local broadcast to reload messages, opens the group profile
 * screen, and passes a "group quit" result back to its caller. The input draft is restored on
 * resume and saved on destroy, where the conversation is also marked read. When the current user
 * owns the group, a locally stored avatar file is uploaded once and set as the group avatar; a
 * per-group preference flag prevents a repeat.
 */
package com.dranevan.assetandroid.activity.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.bean.summary.EasyBeanCover;
import com.dranevan.assetandroid.common.ui.activity.BaseActivity;
import com.dranevan.assetandroid.im.messaging.conversation.ChatUnreadManager;
import com.dranevan.assetandroid.im.messaging.PendingGroupIds;
import com.dranevan.assetandroid.im.bean.ASChatInfo;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.im.imutil.AvatarPaths;
import com.dranevan.assetandroid.im.imutil.ImLog;
import com.dranevan.assetandroid.im.ui.chat.ASChatLayout;
import com.dranevan.assetandroid.im.ui.chat.message.MessageLayout;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.network.JsonUtils;
import com.dranevan.assetandroid.util.LocalBroadcastReceiver;
import com.dranevan.assetandroid.util.Logger;
import com.dranevan.assetandroid.util.PreferenceUtil;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ChatActivity extends BaseActivity {
    private ASChatLayout chatLayout;
    private ASChatInfo chatInfo;
    private LocalBroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;

    private TIMUserProfile selfProfile;
    private TIMUserProfile peerProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBlueGradientStatus));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            chatInfo = (ASChatInfo) extras.getSerializable("CHAT_INFO");
            // An extras bundle without CHAT_INFO returns before setup, leaving `chatLayout` null;
            // `onResume` and `onDestroy` check for that.
            if (chatInfo == null) return;
        }
        setupChat();
        checkGroupOwner();
        registerGroupReceiver();
    }

    private void registerGroupReceiver() {
        // The receiver is kept in a field because `onDestroy` unregisters it with this same
        // manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String toGroupId = intent.getStringExtra("group_id");
                Logger.getInstance().logDebug("cast_receive, group_id = " + toGroupId);
                // Only broadcasts for this conversation's id trigger a reload. The deleted flag is
                // set before loadMessages so the reload sees it.
                if (chatInfo.getId().equals(toGroupId)) {
                    chatLayout.getChatManager().messageDidDeleted = true;
                    chatLayout.loadMessages(null, true);
                    // Replaces the pending-receive title that `setupChat` sets while the group id
                    // is listed in `PendingGroupIds`.
                    chatLayout.getTitleBar().setLeftTitle("消息");
                }
            }
        });
        broadcastManager.registerReceiver(receiver, new IntentFilter("com.dranevan.assetandroid_UPDATE_GROUP_MSG"));
    }

    private void setupChat() {
        chatLayout = (ASChatLayout) findViewById(R.id.chat_chatLayout);
        chatLayout.initListeners();
        chatLayout.setChatInfo(chatInfo);
        if(chatInfo.getType()== TIMConversationType.C2C)
        {
            // The profile is queried for the chat's own id, the same id the callback below
            // fetches, so both sides of the comparison describe the same user.
            selfProfile =  TIMFriendshipManager.getInstance().queryUserProfile(chatInfo.getId());
            TIMFriendshipManager.getInstance().getUsersProfile(Arrays.asList(chatInfo.getId()),true, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int code, String desc) {
                    Logger.getInstance().logErrorMessage("getUsersProfile Error:" + code + ", " + desc);
                }

                @Override
                public void onSuccess(List<TIMUserProfile> profiles) {
                    try{
                        peerProfile = profiles.get(0);
                        // Each flag is true when both profiles exist and the field is equal, so
                        // the adapter refreshes when either field differs or a profile is missing.
                        boolean isNameChanged = selfProfile != null && peerProfile != null && selfProfile.getNickName().equals(peerProfile.getNickName());
                        boolean isAvatarChanged =  selfProfile != null && peerProfile != null && selfProfile.getFaceUrl().equals(peerProfile.getFaceUrl());
                        if (!isNameChanged ||!isAvatarChanged)
                        {
                            Objects.requireNonNull(chatLayout.getMessageLayout().getAdapter()).notifyDataSetChanged();
                        }
                    }catch (Exception e){

                    }

                }
            });
        }
        if (chatInfo.getType() == TIMConversationType.Group) {
            // While the group id is in the shared pending set, the title shows a receiving state
            // until the broadcast handler resets it.
            if (PendingGroupIds.groupIds != null && PendingGroupIds.groupIds.contains(chatInfo.getId())) {
                chatLayout.getTitleBar().setLeftTitle("收取中...");
            }
            chatLayout.setOnRightMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatInfo != null) {
                        Intent intent = new Intent(ChatActivity.this, GroupProfileActivity.class);
                        intent.putExtra("group_id", chatInfo.getId());
                        // The request code 820 ties this launch to the branch in
                        // `onActivityResult`.
                        startActivityForResult(intent, 820);
                    } else {
                        ImLog.logInfo("请稍后再试");
                    }
                }
            });
        }

        chatLayout.getTitleBar().setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        chatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ASMessageInfo message) {
                chatLayout.getMessageLayout().showItemMenu(position - 1, message, view);
            }
            @Override
            public void onAvatarClick(View view,int position, ASMessageInfo messageInfo){
                String userID = null;
                if (messageInfo != null && messageInfo.getTIMMessage() != null) {
                   // The sender id of the tapped message is forwarded to `AppActivity`, which is
                   // reached through its static context and cast.
                   userID =  messageInfo.getTIMMessage().getSender();
                    ((AppActivity) AppActivity.getContext()).js_notifyUserClickedOtherAvatar( ChatActivity.this, 0, userID);
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (chatLayout != null) {
            restoreDraft();
        }
    }

    @Override
    public void onDestroy() {
        // Without a chat layout the receiver was never registered, so only the base teardown runs.
        if (chatLayout == null) {
            super.onDestroy();
            return;
        }
        // The draft and read state are written while the chat layout is still usable; the chat
        // manager is released only after that.
        saveDraftAndClose();
        super.onDestroy();
        chatLayout.releaseChatManager();
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 820) {
            if (resultCode == Activity.RESULT_OK) {
                // When the group profile screen reports that the user left the group, this
                // activity returns its own intent with the group id and the quit flag to its
                // caller, then closes.
                if (data != null && data.getBooleanExtra("GROUP_QUIT", false)) {
                  Intent intent = getIntent();
                  intent.putExtra("group_id", chatInfo.getId());
                  intent.putExtra("GROUP_QUIT", true);
                  setResult(Activity.RESULT_OK, intent);
                  finish();
                }
            }
        }
    }

    private void saveDraftAndClose() {
        String draft = chatLayout.getInputLayout().getInputText();
        // An empty input does not call `saveDraft`, so whatever the chat manager already holds is
        // left as it is.
        if (!TextUtils.isEmpty(draft)) {
            chatLayout.getChatManager().saveDraft(draft);
        }
        TIMConversation conversation = TIMManager.getInstance().getConversation(chatInfo.getType(), chatInfo.getId());
        // Marking read here clears the unread count for the conversation being closed, for both
        // C2C and group types.
        ChatUnreadManager.getInstance().markRead(conversation);
    }

    private void restoreDraft() {
        String draft = chatLayout.getChatManager().getDraft();
        if (!TextUtils.isEmpty(draft)) {
            chatLayout.getInputLayout().setInputText(draft);
        }
    }

    private void checkGroupOwner() {
        // Only group chats go on to the owner check and the avatar upload.
        if (chatInfo.getType() != TIMConversationType.Group) {
            return;
        }
        List<String> groups = new ArrayList<>();
        groups.add(chatInfo.getId());

        TIMGroupManager.getInstance().getGroupInfo(groups, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {

            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {
                onGroupInfoLoaded(timGroupDetailInfoResults);
            }

            public void onGroupInfoLoaded(List<TIMGroupDetailInfoResult> result) {
                // Only the first result is checked against the signed-in user's IM id; an empty
                // result or a lookup error uploads nothing.
                if (result.size() > 0 && TextUtils.equals(result.get(0).getGroupOwner(), UserSession.getInstance().getUserInfo().getIm_id())) {
                    uploadGroupAvatar();
                }
            }
        });
    }

    private void uploadGroupAvatar() {
        boolean avatarUpdated = PreferenceUtil.getAvatarUpdated(this, chatInfo.getId());
        // The flag is stored per group id and is set only after the server update succeeds, so
        // each group's avatar is sent at most once after a success.
        if (avatarUpdated) {
            return;
        }
        String imagePath = AvatarPaths.avatarDir + chatInfo.getId();
        File imageFile = new File(imagePath);
        // The avatar is read from a file named by the group id inside the shared avatar directory;
        // if there is no such regular file, nothing is uploaded.
        if (imageFile.exists() && imageFile.isFile()) {
            uploadAvatar(imageFile);
        }
    }

    private void uploadAvatar(File imageFile) {
        Map<String, String> param = new HashMap<>();
        param.put("scope", "group-avatar");
        ApiClient.getInstance().uploadFile("/common/upload-files-scope", imageFile, param, "files", ApiClient.MEDIA_TYPE_MULTIPART, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                EasyBeanCover beanCover = JsonUtils.parseObject(data, EasyBeanCover.class);
                EasyBeanCover.FileUrl[] fileUrls = beanCover.getFiles_url();
                // Only the first uploaded file's URL is used, because a single file is sent.
                updateGroupAvatar(fileUrls[0].getUrl());
            }

            @Override
            public void onFailure(int responseCode, int errCode, String message) {
                Logger.getInstance().logDebug("upload_avatar_fail, code: " + responseCode + " : " + errCode);
            }
        });
    }

    private void updateGroupAvatar(String avatarUrl) {
        Map<String, String> param = new HashMap<>();
        param.put("price", "0");
        param.put("avatar_url", avatarUrl);
        // The group is updated with the new avatar URL and a price of "0" in the same PUT request.
        ApiClient.getInstance().request(HttpMothod.PUT, "/im/group?group_id=" + chatInfo.getId(), param, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map map) {
                PreferenceUtil.setAvatarUpdated(ChatActivity.this, chatInfo.getId(), true);
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Map map) {
                // A failed update leaves the flag unset, so the upload and update run again the
                // next time the owner opens this chat.
                Logger.getInstance().logDebug("change_avatar_fail, code =" + statusCode + " : " + errorCode);
            }
        });
    }
}
