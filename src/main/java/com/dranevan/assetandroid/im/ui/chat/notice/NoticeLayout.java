/*
 * An empty LinearLayout subclass for the chat notice bar; its two constructors only pass the
 * context and XML attributes to LinearLayout.
 */
package com.dranevan.assetandroid.im.ui.chat.notice;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 聊天页顶部的通知条，默认隐藏
 */
public class NoticeLayout extends LinearLayout {

    public NoticeLayout(Context context) {
        super(context);
    }

    public NoticeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
