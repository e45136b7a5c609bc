/*
 * Displays the outcome of the user's request to join a group: the group's avatar and name, whether
 * the request was accepted and, for a refusal, an acc line that depends on whether the request was
 * paid. bind runs the base binding, decodes the first element's Base64 ext bytes into an IMMessage
 * and, for GROUP_JOIN_RESULT only, unpacks a GroupJoinResultMsg into the views. A parse failure
 * blanks the texts, hides the acc line and restores the default avatar.
 */
package com.dranevan.assetandroid.im.ui.chat.message.holder;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.customview.RoundImageView2;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.util.Logger;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import java.util.Locale;

import pb.im.ImMessage;

/**
 * 申请加群的结果
 *  1. 同意
 *  2. 拒绝（是否已退款）
 *
 */
public class GroupJoinResultHolder extends TimedMessageHolder {

    private RoundImageView2 avatar;
    private TextView nicknameText;
    private TextView hintText;
    private TextView accText;

    public GroupJoinResultHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {

        avatar = contentView.findViewById(R.id.group_join_result_riv_avatar);
        nicknameText = contentView.findViewById(R.id.group_join_result_tv_nickname);
        hintText = contentView.findViewById(R.id.group_join_result_tv_hint);
        accText = contentView.findViewById(R.id.group_join_result_tv_acc);

    }

    @Override
    public void bind(ASMessageInfo messageInfo, int position) {
        // The base binding runs first, even if the content below cannot be parsed.
        super.bind(messageInfo, position);

        TIMMessage timMessage = messageInfo.getTIMMessage();
        if (timMessage.getElementCount() <= 0) {
            return;
        }

        TIMCustomElem element = (TIMCustomElem) timMessage.getElement(0);
        if (element.getExt().length > 0) {
            // 普通入群
            try {
                // Base64, protobuf and unpack errors are all handled by the catch below.
                byte[] rawBytes = Base64.decode(element.getExt(), Base64.DEFAULT);

                ImMessage.IMMessage imMessage = ImMessage.IMMessage.parseFrom(rawBytes);
                if (imMessage.getType() != ImMessage.IMMessageType.Enum.GROUP_JOIN_RESULT) {
                    return;
                }

                ImMessage.GroupJoinResultMsg msg = imMessage.getContent().unpack(ImMessage.GroupJoinResultMsg.class);

                // The group's face URL is loaded at 100x100, center-cropped. Without a URL, the
                // pending request is cancelled so a late image cannot replace the default avatar.
                if (msg != null && !TextUtils.isEmpty(msg.getGroupInfo().getFaceUrl()) && avatar != null) {
                    Picasso.get()
                            .load(msg.getGroupInfo().getFaceUrl())
                            .resize(100, 100)
                            .centerCrop()
                            .into(avatar);
                } else if (avatar != null) {
                    Picasso.get().cancelRequest(avatar);
                    avatar.setImageResource(R.drawable.ic_default_avatar);
                }
                nicknameText.setText(msg.getGroupInfo().getName());

                // Accepted results hide accText and refused ones always show it, so each branch
                // sets its visibility for this binding.
                if (msg.getAccepted()) {
                    hintText.setText("同意了你的加群请求");

                    accText.setVisibility(View.GONE);
                } else {
                    hintText.setText("拒绝了你的加群请求");

                    accText.setVisibility(View.VISIBLE);
                    if (msg.getHasPaid()) {
                        // A paid refusal inserts getAccAmountString into the
                        // im_msg_custom_acc_returned string, formatted with Locale.US rather than
                        // the device locale. An unpaid refusal shows im_msg_custom_unpaid_acc as
                        // is.
                        accText.setText(String.format(
                                Locale.US,contentView.getContext().getResources().getString(R.string.im_msg_custom_acc_returned), msg.getAccAmountString()));
                    } else {
                        accText.setText(contentView.getContext().getResources().getString(R.string.im_msg_custom_unpaid_acc));
                    }
                }
            } catch (Exception e) {
                // Logs the stack trace and blanks the card.
                Logger.getInstance().logErrorMessage("Exception: " + Log.getStackTraceString(e));
                nicknameText.setText("");
                hintText.setText("");
                accText.setVisibility(View.GONE);
                if (avatar != null) {
                    Picasso.get().cancelRequest(avatar);
                    avatar.setImageResource(R.drawable.ic_default_avatar);
                }

            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.im_message_custom_group_join_result;
    }
}
