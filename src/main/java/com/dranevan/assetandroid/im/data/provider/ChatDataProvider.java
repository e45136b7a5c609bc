package com.dranevan.assetandroid.im.data.provider;

import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.im.ui.chat.message.MessageAdapter;

import java.util.List;

/**
 * Owns the message list a MessageAdapter shows and tells the adapter about every change.
 */
public interface ChatDataProvider {
    List<ASMessageInfo> getMessages();

    void registerAdapter(MessageAdapter adapter);
}
