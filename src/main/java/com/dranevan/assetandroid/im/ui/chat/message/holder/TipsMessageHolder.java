/*
 * Shows system tip rows below the inherited time header. bind renders the message's extra payload
 * as HTML in the tips view. For other messages whose payload is missing or empty, it shows a fixed
 * unknown-message placeholder instead.
 */
package com.dranevan.assetandroid.im.ui.chat.message.holder;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;

public class TipsMessageHolder extends TimedMessageHolder {
    private TextView tipsText;

    public TipsMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        tipsText = contentView.findViewById(R.id.chat_tips_tv);
    }

    @Override
    public void bind(ASMessageInfo message, int position) {
        // Sets or hides the time header before the tip text is filled in.
        super.bind(message, position);
        // status 275 and message types 257..263 get no fallback text
        if (message.getStatus() == 275) {
            if (message.getExtra() != null) {
                tipsText.setText(Html.fromHtml(message.getExtra().toString()));
            }
        } else if ((message.getMsgType() >= 257
                && message.getMsgType() <= 263)) {
            if (message.getExtra() != null) {
                tipsText.setText(Html.fromHtml(message.getExtra().toString()));
            }
        } else if (message.getExtra() != null && !message.getExtra().toString().isEmpty()) {
            tipsText.setText(Html.fromHtml(message.getExtra().toString()));
        } else {
            // Fixed placeholder text shown for a message with no usable payload.
            tipsText.setText("【你收到一条未知消息】");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.im_message_adapter_content_tips;
    }
}
