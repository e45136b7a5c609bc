/*
 * Base chat view that inflates im_chat_layout into itself and holds its title bar, message list,
 * input and notice sub-views for subclasses. Every constructor inflates the layout and then calls
 * the onInit hook, so an onInit override runs before the subclass's own field initialisers and
 * constructor body. setChatInfo records whether the chat is a group. For a one-to-one chat it also
 * resolves peerUid, first from the local friend database and, if that yields 0, asynchronously
 * from /user/profile, and then passes the chat info to the title bar. The remaining public methods
 * are empty defaults for subclasses to override.
 */
package com.dranevan.assetandroid.im.ui.chat;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.DatabaseManager;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.ASFriend;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.im.bean.ASChatInfo;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.im.ui.chat.input.InputLayout;
import com.dranevan.assetandroid.im.ui.chat.message.MessageLayout;
import com.dranevan.assetandroid.im.ui.chat.notice.NoticeLayout;
import com.dranevan.assetandroid.im.ui.chat.title.TitleBarLayout;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.tencent.imsdk.TIMConversationType;

import java.util.HashMap;
import java.util.Map;

public abstract class ASChatLayoutUI extends LinearLayout {
    private TitleBarLayout titleBar;
    private MessageLayout messageLayout;
    private InputLayout inputLayout;
    private NoticeLayout noticeLayout;
    /**
     * Set only by setChatInfo and false until then.
     */
    protected boolean isGroupChat = false;
    public String peerImId;
    /**
     * Reset to 0 by each one-to-one setChatInfo, then filled from the friend record or later from
     * the profile response; it is not changed for group chats.
     */
    public long peerUid;

    public ASChatLayoutUI(Context context) {
        super(context);
        initView();
    }

    public ASChatLayoutUI(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ASChatLayoutUI(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.im_chat_layout, this);
        titleBar = (TitleBarLayout) findViewById(R.id.im_chat_title_bar);
        messageLayout = (MessageLayout) findViewById(R.id.im_chat_message_layout);
        inputLayout = (InputLayout) findViewById(R.id.im_chat_input_layout);
        noticeLayout = (NoticeLayout) findViewById(R.id.im_chat_notice_layout);
        onInit();
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public NoticeLayout getNoticeLayout() {
        return noticeLayout;
    }

    public void setChatInfo(ASChatInfo chatInfo) {
        if (chatInfo == null) {
            return;
        }
        isGroupChat = (chatInfo.getType() == TIMConversationType.Group);
        if (!isGroupChat) {
            peerImId = chatInfo.getId();
            peerUid = 0;
            // The database is opened before the lookup. A null result for a peer who is not a
            // friend leaves peerUid at 0.
            DatabaseManager.getInstance().openDatabase();
            ASFriend friend = DatabaseManager.getInstance().findFriendByImId(peerImId);
            if (friend != null) {
                peerUid = friend.getUser().getUid();
            }

            // not a known friend: look the uid up from the profile
            if (peerUid == 0) {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("im_id", peerImId);
                ApiClient.getInstance().request(HttpMothod.GET,
                        ApiClient.buildQueryUrl("/user/profile", paramsMap),
                        paramsMap,
                        new ApiClient.JsonCallback() {
                            @Override
                            public void onSuccess(Map dataMap) {
                                ASUserInfo userInfo =
                                        JSON.parseObject(JSON.toJSONString(dataMap), ASUserInfo.class);
                                // This runs after setChatInfo has returned, so code that reads
                                // peerUid right after setChatInfo can still see 0.
                                peerUid = userInfo.getUid();
                            }

                            @Override
                            public void onFailure(int code, int subCode, Map dataMap) {
                            }
                        });

            }
        }
        // The title bar receives the chat info for both chat types, after any database lookup but
        // before the profile reply.
        getTitleBar().setChatInfo(chatInfo);
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public void setParentLayout(Object parent) {
    }

    public void initListeners() {
    }

    public void sendChatMessage(ASMessageInfo info, boolean isSnapshotMsg) {
    }

    public void loadMoreMessages() {

    }

    public void releaseChatManager() {

    }

    protected void onInit() {

    }
}
