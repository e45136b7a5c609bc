package com.dranevan.assetandroid.im.messaging.sender;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dranevan.assetandroid.ASApplication;
import com.dranevan.assetandroid.AppActivity;

import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.im.bean.ASChatInfo;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.im.data.provider.ConversationData;
import com.dranevan.assetandroid.im.messaging.ChatCallback;
import com.dranevan.assetandroid.intentservice.FetchGroupRoamMsgService;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageDraft;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads, sends, stores and deletes the messages of one conversation (the chat info set last) and
 * keeps the open chat's list (ConversationData) in step. The managers are shared, so senders set
 * the chat info before each use; a different conversation drops the list of the previous one.
 */
public abstract class ChatManager {
    private static final String MODULE = "ChatManager";
    private static final int PAGE_SIZE = 20;

    /** Set when the stored messages changed under the open list; the next first-page load rebuilds it. */
    public boolean messageDidDeleted;

    protected ASChatInfo chatInfo;
    protected ConversationData data;

    /**
     * Logs the IM in as the session user when it is someone else (or nobody), then fetches the
     * groups' roaming messages.
     */
    public static void login() {
        String self = UserSession.getInstance().getUserInfo().getIm_id();
        if (!TextUtils.isEmpty(self) && !self.equals(TIMManager.getInstance().getLoginUser())) {
            TIMManager.getInstance().login(self, "", new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess() {
                    TIMManager.getInstance().addMessageListener(AppActivity.NEW_MESSAGE_LISTENER);
                    Context context = ASApplication.getAppContext();
                    context.startService(new Intent(context, FetchGroupRoamMsgService.class));
                }
            });
        }
    }

    public void setChatInfo(ASChatInfo chatInfo) {
        if (this.chatInfo == null || this.chatInfo.getType() != chatInfo.getType()
                || !TextUtils.equals(this.chatInfo.getId(), chatInfo.getId())) {
            data = null;
        }
        this.chatInfo = chatInfo;
        login();
    }

    protected TIMConversation conversation() {
        return TIMManager.getInstance().getConversation(chatInfo.getType(), chatInfo.getId());
    }

    /** olderThan null loads the newest page and answers a new ConversationData. */
    public void loadLocalMessages(ASMessageInfo olderThan, ChatCallback callback) {
        conversation().getLocalMessage(PAGE_SIZE, last(olderThan), pageCallback(olderThan, callback));
    }

    public void loadCloudMessages(ASMessageInfo olderThan, ChatCallback callback) {
        conversation().getMessage(PAGE_SIZE, last(olderThan), pageCallback(olderThan, callback));
    }

    private static TIMMessage last(ASMessageInfo info) {
        return info == null ? null : info.getTIMMessage();
    }

    private TIMValueCallBack<List<TIMMessage>> pageCallback(final ASMessageInfo olderThan, final ChatCallback callback) {
        return new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                callback.onError(MODULE, code, desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> page) {
                // The page comes newest first; the list is oldest first.
                List<ASMessageInfo> infos = new ArrayList<>();
                for (TIMMessage message : page) {
                    infos.add(0, new ASMessageInfo(message));
                }
                if (olderThan == null) {
                    data = new ConversationData();
                    messageDidDeleted = false;
                    data.addOlder(infos);
                    callback.onSuccess(data);
                } else if (data != null) {
                    data.addOlder(infos);
                    callback.onSuccess(infos);
                }
            }
        };
    }

    /** isSnapshot: a resend of a message already in the list, which moves to the end. */
    public void sendMessage(final ASMessageInfo info, boolean isSnapshot, final ChatCallback callback) {
        if (data != null) {
            if (isSnapshot) {
                data.remove(info);
            }
            data.add(info);
        }
        final ConversationData target = data;
        conversation().sendMessage(info.getTIMMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                // The failure code stays on the message; the row reads it to offer a resend.
                info.getTIMMessage().setCustomInt(code);
                if (target != null) {
                    target.update(info);
                }
                if (callback != null) {
                    callback.onError(MODULE, code, desc);
                }
            }

            @Override
            public void onSuccess(TIMMessage message) {
                if (target != null) {
                    target.update(info);
                }
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }
        });
    }

    /** Stores a message on this device only, as sent by selfImId, and shows it. */
    public void sendLocalMessage(ASMessageInfo info, TIMMessage message, String selfImId, boolean isRead) {
        conversation().saveMessage(message, selfImId, isRead);
        if (data != null) {
            data.add(info);
        }
    }

    protected void saveLocal(TIMMessage message, String selfImId, boolean isRead) {
        sendLocalMessage(new ASMessageInfo(message), message, selfImId, isRead);
    }

    /** position is the row the menu was opened on; the message itself decides what is removed. */
    public void removeMessage(int position, ASMessageInfo info) {
        info.getTIMMessage().remove();
        if (data != null) {
            data.remove(info);
        }
    }

    public void saveDraft(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessageDraft draft = new TIMMessageDraft();
        draft.addElem(elem);
        conversation().setDraft(draft);
    }

    public String getDraft() {
        TIMMessageDraft draft = conversation().getDraft();
        if (draft != null) {
            for (TIMElem elem : draft.getElems()) {
                if (elem instanceof TIMTextElem) {
                    return ((TIMTextElem) elem).getText();
                }
            }
        }
        return null;
    }

    /** The chat screen is gone: its list is no longer updated. */
    public void release() {
        data = null;
    }
}
