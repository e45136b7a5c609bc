/*
 * Concrete chat layout that chooses a chat manager from the chat type. setChatInfo first lets the
 * base class set isGroupChat and the peer fields. For a group it then gives
 * GroupChatManager.getInstance() this listener and a new ASGroupInfo, and loads local history. For
 * a one-to-one chat it initialises C2CChatManager.getInstance() with the chat info and loads cloud
 * history when ImConfig allows it, local history otherwise. getChatManager returns the manager
 * matching isGroupChat, so it is null until setChatInfo has run for that type.
 */
package com.dranevan.assetandroid.im.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dranevan.assetandroid.im.messaging.sender.C2CChatManager;
import com.dranevan.assetandroid.im.messaging.sender.ChatManager;
import com.dranevan.assetandroid.im.messaging.sender.GroupChatManager;
import com.dranevan.assetandroid.im.bean.ASChatInfo;
import com.dranevan.assetandroid.im.bean.ASGroupInfo;

public class ASChatLayout extends ASAbsChatLayout implements GroupChatManager.GroupChatListener {

    private C2CChatManager c2cChatManager;
    private GroupChatManager groupChatManager;
    /**
     * The same object is handed to the group manager in setChatInfo.
     */
    private ASGroupInfo groupInfo;

    public ASChatLayout(Context context) {
        super(context);
    }

    public ASChatLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ASChatLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChatInfo(final ASChatInfo chatInfo) {
        super.setChatInfo(chatInfo);

        // The base class also returns early on null, so a null chat sets up neither manager and
        // loads nothing.
        if (chatInfo == null) {
            return;
        }

        if (isGroupChat) {
            groupChatManager = GroupChatManager.getInstance();
            groupChatManager.setListener(this);
            final ASGroupInfo groupInfo = new ASGroupInfo();
            groupInfo.setId(chatInfo.getId());
            groupInfo.setChatName(chatInfo.getChatName());
            groupChatManager.setGroupInfo(groupInfo);
            this.groupInfo = groupInfo;

            loadMessages(null, true);
            getTitleBar().setOnRightHotClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            c2cChatManager = C2CChatManager.getInstance();
            c2cChatManager.init(chatInfo);
            loadMessages(null, false);
        }
    }

    public void setOnRightMoreClickListener(OnClickListener listener) {
        getTitleBar().setOnRightMoreClickListener(listener);
    }

    @Override
    public ChatManager getChatManager() {
        if (!isGroupChat) {
            return c2cChatManager;
        }
        return groupChatManager;
    }

    @Override
    public void onFinish() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void setTitle(String txt) {
        getTitleBar().setCenterTitle(txt);
    }
}
