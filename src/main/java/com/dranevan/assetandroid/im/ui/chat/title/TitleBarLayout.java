/*
 * Inflates the chat title layout into itself and keeps its five views, which the setters fill with
 * text and click listeners. setChatInfo takes the center title from the chat name and shows the
 * more button only for group conversations. Every view is looked up in the constructor, so the
 * layout must hold all five ids, or a setter meets a null view.
 */
package com.dranevan.assetandroid.im.ui.chat.title;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.im.bean.ASChatInfo;
import com.tencent.imsdk.TIMConversationType;

/**
 * 聊天标题栏：左侧返回和文字，中间会话名，右侧“更多”（仅群聊）
 */
public class TitleBarLayout extends LinearLayout {
    private View leftGroup;
    private TextView leftTitle;
    private TextView centerTitle;
    private ImageView rightMore;
    private ImageView rightHot;

    public TitleBarLayout(Context context) {
        // Passes null attrs, so inflation and lookups happen in one place.
        this(context, null);
    }

    public TitleBarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the views under this bar before the lookups
        // below run.
        inflate(context, R.layout.im_chat_title_layout, this);
        leftGroup = findViewById(R.id.im_title_left_group);
        leftTitle = findViewById(R.id.im_title_left_text);
        centerTitle = findViewById(R.id.im_title_center_text);
        rightMore = findViewById(R.id.im_title_right_more);
        rightHot = findViewById(R.id.im_title_right_hot);
    }

    public void setLeftTitle(String title) {
        leftTitle.setText(title);
    }

    public void setCenterTitle(String title) {
        centerTitle.setText(title);
    }

    public void setOnLeftClickListener(OnClickListener listener) {
        // The whole left group takes the click, not only its text.
        leftGroup.setOnClickListener(listener);
    }

    public void setOnRightMoreClickListener(OnClickListener listener) {
        rightMore.setOnClickListener(listener);
    }

    public void setOnRightHotClickListener(OnClickListener listener) {
        rightHot.setOnClickListener(listener);
    }

    public void setChatInfo(ASChatInfo chatInfo) {
        setCenterTitle(chatInfo.getChatName());
        // GONE rather than INVISIBLE, so non-group titles keep no space for the button.
        rightMore.setVisibility(chatInfo.getType() == TIMConversationType.Group ? VISIBLE : GONE);
    }
}
