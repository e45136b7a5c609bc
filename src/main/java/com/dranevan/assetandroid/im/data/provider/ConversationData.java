package com.dranevan.assetandroid.im.data.provider;

import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.im.ui.chat.message.MessageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of one open conversation, oldest first. The list object never changes, since the
 * adapter holds it; each change is reported with MessageAdapter.refresh (0 reload, 1 rows added at
 * the top, 3 appended, 4 changed, 5 removed).
 */
public class ConversationData implements ChatDataProvider {
    private final List<ASMessageInfo> messages = new ArrayList<>();
    private MessageAdapter adapter;

    @Override
    public List<ASMessageInfo> getMessages() {
        return messages;
    }

    @Override
    public void registerAdapter(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    public void addOlder(List<ASMessageInfo> older) {
        messages.addAll(0, older);
        refresh(1, older.size());
    }

    public void add(ASMessageInfo message) {
        messages.add(message);
        refresh(3, 1);
    }

    public void update(ASMessageInfo message) {
        int index = messages.indexOf(message);
        if (index >= 0) {
            refresh(4, index);
        }
    }

    public void remove(ASMessageInfo message) {
        int index = messages.indexOf(message);
        if (index >= 0) {
            messages.remove(index);
            refresh(5, index);
        }
    }

    private void refresh(int type, int value) {
        if (adapter != null) {
            adapter.refresh(type, value);
        }
    }
}
