/*
 * Renders a transaction notification card. bind lets the base class handle the time header, then
 * reads the first element as a custom element, Base64-decodes its ext bytes and parses them as a
 * protobuf IMMessage. Only TRANSACTION_NOTIFICATION messages are unpacked and shown, with the
 * user's avatar, nickname, comment and a signed, coloured amount. Tapping the card passes the
 * trade id to the listener. Any exception while decoding or filling the card resets every field to
 * empty.
 */
package com.dranevan.assetandroid.im.ui.chat.message.holder;

import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dranevan.assetandroid.ASApplication;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.customview.CircleImageView;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.util.Logger;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import pb.im.ImMessage;

public class TradeDetailHolder extends TimedMessageHolder {
    private CircleImageView avatarView;
    private TextView nicknameText;
    private TextView detailNameText;
    private TextView amountText;
    private ConstraintLayout containerLayout;

    public TradeDetailHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        avatarView = contentView.findViewById(R.id.trade_detail_civ_avatar);
        nicknameText = contentView.findViewById(R.id.trade_detail_tv_nickname);
        detailNameText = contentView.findViewById(R.id.trade_detail_tv_detail_name);
        amountText = contentView.findViewById(R.id.trade_detail_tv_acc_amount);
        containerLayout = contentView.findViewById(R.id.trade_detail_cl);
    }

    @Override
    public void bind(ASMessageInfo info, int position) {
        super.bind(info, position);

        TIMMessage message = info.getTIMMessage();
        // A message with no elements, an empty ext, a different message type or a null
        // notification returns early and leaves the views as they were.
        if (message.getElementCount() <= 0) {
            return;
        }
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);

        // the notification is carried Base64-encoded in the element's ext field
        if (elem.getExt().length > 0) {
            try {
                final ImMessage.IMMessage procMsg = ImMessage.IMMessage.parseFrom(
                        Base64.decode(elem.getExt(), Base64.DEFAULT));
                if (procMsg.getType() == ImMessage.IMMessageType.Enum.TRANSACTION_NOTIFICATION) {
                    // Any.unpack throws InvalidProtocolBufferException when the payload holds a
                    // different type; the catch below handles that.
                    final ImMessage.TransactionNotificationMsg notification = procMsg.getContent().
                            unpack(ImMessage.TransactionNotificationMsg.class);
                    if (notification == null) {
                        return;
                    }

                    // Picasso loads the avatar scaled to 100x100 and centre-cropped. When there is
                    // no avatar URL, the pending request is cancelled first, so a load started for
                    // an earlier message cannot later overwrite the default avatar.
                    if (!TextUtils.isEmpty(notification.getUser().getAvatar()) && avatarView != null) {
                            Picasso.get().load(notification.getUser().getAvatar()).resize(100, 100).centerCrop().into(avatarView);
                    } else if (avatarView != null) {
                        Picasso.get().cancelRequest(avatarView);
                        avatarView.setImageResource(R.drawable.ic_default_avatar);
                    }

                    nicknameText.setText(notification.getUser().getNickname());
                    detailNameText.setText(notification.getComment());

                    String amount = notification.getAmount();
                    // The amount starts unsigned and in the default colour, which notification
                    // types other than the ones below keep.
                    int amountColor = ContextCompat.getColor(ASApplication.getAppContext(), R.color.colorDefault);

                    // Received and refunded amounts get a plus sign and yellow; payments get a
                    // minus sign in the default colour. For an amount of "12.50", RECEIVE shows
                    // "+12.50" and PAY shows "-12.50".
                    if (notification.getType() == ImMessage.TransactionNotificationType.Enum.RECEIVE ||
                            notification.getType() == ImMessage.TransactionNotificationType.Enum.REFUND) {
                        amount = String.format("+%s", notification.getAmount());
                        amountColor = ContextCompat.getColor(ASApplication.getAppContext(), R.color.colorYellow);
                    } else if (notification.getType() == ImMessage.TransactionNotificationType.Enum.PAY) {
                        amount = String.format("-%s", notification.getAmount());
                    }

                    amountText.setText(amount);
                    amountText.setTextColor(amountColor);

                    // The listener is replaced on every successful bind, so a tap always reports
                    // this message's trade id; the null check allows binding before setListener is
                    // called.
                    containerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onTradeClicked(notification.getTradeId());
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // A failure anywhere above clears the card, so no earlier message stays on it.
                Logger.getInstance().logErrorMessage("Exception: " + Log.getStackTraceString(e));
                if (avatarView != null) {
                    Picasso.get().cancelRequest(avatarView);
                    avatarView.setImageResource(R.drawable.ic_default_avatar);
                }
                nicknameText.setText("");
                detailNameText.setText("");
                amountText.setText("");
                // Removing the listener stops a tap on the cleared card from reporting an earlier
                // trade.
                containerLayout.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.im_message_trade_detail;
    }
}
