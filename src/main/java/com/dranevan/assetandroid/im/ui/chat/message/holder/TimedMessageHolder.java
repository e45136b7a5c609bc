/*
 * Base class for message rows that show a time header above their content. The constructor finds
 * the time and content views, inflates the subclass layout into the content frame, and calls
 * initViews. This means getLayoutId and initViews run before the subclass constructor body. bind
 * shows or hides the timestamp by comparing it with the previous message from the adapter.
 */
package com.dranevan.assetandroid.im.ui.chat.message.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.im.imutil.TimeFormatter;
import com.tencent.imsdk.TIMMessage;

import java.util.Date;

import pb.im.ImMessage;

public abstract class TimedMessageHolder extends MessageHolder {
    public TextView timeText;
    public FrameLayout contentFrame;
    public MessageActionListener listener;

    public TimedMessageHolder(View itemView) {
        super(itemView);
        timeText = itemView.findViewById(R.id.chat_time_tv);
        contentFrame = itemView.findViewById(R.id.msg_content_fl);
        setupLayout();
    }

    public void setListener(MessageActionListener listener) {
        this.listener = listener;
    }

    public abstract int getLayoutId();

    /**
     * Runs from the superclass constructor, so any subclass field it assigns must have no
     * initializer; an initializer would run afterwards and overwrite the value.
     */
    public abstract void initViews();

    private void setupLayout() {
        if (getLayoutId() != 0) {
            inflateLayout(getLayoutId());
        }
    }

    private void inflateLayout(int layoutId) {
        // Inflates only into an empty frame; initViews runs in either case.
        if (contentFrame.getChildCount() == 0) {
            View.inflate(contentView.getContext(), layoutId, contentFrame);
        }
        initViews();
    }

    @Override
    public void bind(ASMessageInfo message, int position) {
        TIMMessage msg = message.getTIMMessage();
        // Positions 0 and 1 always show the time. Timestamps are in seconds, which is why they are
        // multiplied by 1000 for Date. If the previous message is at 1000 and this one is at 1250,
        // the header is hidden; at 1300 it is shown.
        if (position > 1) {
            ASMessageInfo last = adapter.getMessageAt(position - 1);
            TIMMessage lastMsg = last.getTIMMessage();
            if (lastMsg != null) {
                // the time is shown again once 300 seconds have passed since the previous message
                if (msg.timestamp() - lastMsg.timestamp() < 300) {
                    timeText.setVisibility(View.GONE);
                } else {
                    timeText.setVisibility(View.VISIBLE);
                    timeText.setText(TimeFormatter.format(new Date(msg.timestamp() * 1000)));
                }
            }
        } else {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(TimeFormatter.format(new Date(msg.timestamp() * 1000)));
        }
    }

    /**
     * Callbacks a holder uses to pass user actions back to its owner; TradeDetailHolder calls
     * onTradeClicked with the trade id.
     */
    public interface MessageActionListener {
        public void onMessageAction(String action, ASMessageInfo message);

        public void onTradeClicked(String tradeId);

        public void onLinkClicked(ImMessage.LinkMsg linkMsg);

        public long getC2CUidFromParent();
    }
}
