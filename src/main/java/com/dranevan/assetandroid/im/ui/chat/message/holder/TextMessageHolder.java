/*
 * Shows a text message in a bubble. bindContent puts the string form of the message's extra
 * payload into the body view, coloured white for the user's own messages and in the default colour
 * for other messages.
 */
package com.dranevan.assetandroid.im.ui.chat.message.holder;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.dranevan.assetandroid.ASApplication;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;

public class TextMessageHolder extends BubbleMessageHolder {
    private TextView textView;

    public TextMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        textView = contentView.findViewById(R.id.msg_body_tv);
    }

    @Override
    public void bindContent(ASMessageInfo message, int position) {
        // Visibility and colour are set on every bind because a recycled holder keeps whatever
        // state the previous message left on it.
        textView.setVisibility(View.VISIBLE);
        textView.setText(message.getExtra().toString());
        if (message.isSelf()) {
            textView.setTextColor(ContextCompat.getColor(ASApplication.getAppContext(), R.color.white));
        } else {
            textView.setTextColor(ContextCompat.getColor(ASApplication.getAppContext(), R.color.colorDefault));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.im_message_adapter_content_text;
    }
}
