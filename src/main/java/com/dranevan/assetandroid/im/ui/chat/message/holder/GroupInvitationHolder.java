/*
 * Renders a group invitation carried in a custom IM message as a tappable card showing the group's
 * name, member count, ranking and avatar. bindContent takes the first element of the message,
 * Base64-decodes its ext bytes, parses them as an IMMessage protobuf and, for the GROUP_INVITATION
 * type only, unpacks the GroupInvitationMsg payload into the views. A tap on the card goes through
 * openGroupProfile, which starts GroupProfileActivity for the invited group. A decode or parse
 * failure blanks the card and removes its click action, so the views keep nothing from a
 * previously bound message.
 */
package com.dranevan.assetandroid.im.ui.chat.message.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.ASApplication;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.im.GroupProfileActivity;
import com.dranevan.assetandroid.common.ui.customview.RoundImageView2;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.util.Logger;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import pb.im.ImMessage;

/**
 * 自定义消息-群组邀请卡片
 *
 * 群组邀请，群avatar, 群名称，群人数，群阶层
 */
public class GroupInvitationHolder extends BubbleMessageHolder {

    private RelativeLayout          invitationLayout;
    private RoundImageView2         groupAvatar;
    private TextView                groupNameText;
    private TextView                groupNumText;
    private TextView                groupRankingText;

    public GroupInvitationHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        invitationLayout = contentView.findViewById(R.id.custom_group_invitation_rl);
        groupAvatar = contentView.findViewById(R.id.custom_group_avatar);
        groupNameText = contentView.findViewById(R.id.custom_group_name);
        groupNumText = contentView.findViewById(R.id.custom_group_num);
        groupRankingText = contentView.findViewById(R.id.custom_group_ranking);
    }

    @Override
    public void bindContent(ASMessageInfo messageInfo, int position) {
        TIMMessage timMessage = messageInfo.getTIMMessage();
        // A message with no elements leaves the card untouched.
        if (timMessage.getElementCount() <= 0) {
            return;
        }

        // Only element 0 is read, and the cast sits outside the try, so element 0 has to be a
        // TIMCustomElem.
        TIMCustomElem element = (TIMCustomElem) timMessage.getElement(0);
        // An empty ext array skips decoding altogether and leaves the views as they were.
        if (element.getExt().length > 0) {
            // 尝试解析其他类型消息
            try {
                // Bad Base64, bytes that are not a valid IMMessage, or a packed payload of another
                // type all throw and land in the catch below.
                byte[] rawBytes = Base64.decode(element.getExt(), Base64.DEFAULT);

                ImMessage.IMMessage imMessage = ImMessage.IMMessage.parseFrom(rawBytes);
                // A different message type returns without touching the views.
                if (imMessage.getType() != ImMessage.IMMessageType.Enum.GROUP_INVITATION) {
                    return;
                }

                // unpack throws if the packed Any holds a type other than GroupInvitationMsg.
                ImMessage.GroupInvitationMsg msg = imMessage.getContent().unpack(ImMessage.GroupInvitationMsg.class);

                groupNameText.setText(msg.getName());
                // The member count is wrapped in full-width parentheses, e.g. 12 becomes "（12）".
                groupNumText.setText(String.format("（%s）", msg.getMemberNum()));

                groupRankingText.setText(String.format("群阶层:（%s）", msg.getRanking()));

                String groupIcon = msg.getGroupAvatarUrl();
                // With a URL, Picasso loads a 100x100 center-cropped image. With none, the pending
                // request is cancelled first so a late load cannot overwrite the default avatar.
                if (!TextUtils.isEmpty(groupIcon) && groupAvatar != null) {
                    Picasso.get()
                            .load(groupIcon)
                            .resize(100,100)
                            .centerCrop()
                            .into(groupAvatar);
                } else if (groupAvatar != null) {
                    Picasso.get().cancelRequest(groupAvatar);
                    groupAvatar.setImageResource(R.drawable.ic_default_avatar);
                }

                // The lambda captures this binding's msg, so each rebind replaces the listener
                // with one that opens the current group.
                invitationLayout.setOnClickListener(view -> openGroupProfile(msg, view));

                // Only outgoing messages get the chat_myself_bubble6w background here.
                if (messageInfo.isSelf()) {
                    bubble.setBackgroundResource(R.drawable.chat_myself_bubble6w);
                }

            } catch (Exception e) {
                // On any failure the stack trace is logged and the card is blanked: texts emptied,
                // avatar reset to the default, and the click action removed.
                Logger.getInstance().logErrorMessage("Exception: " + Log.getStackTraceString(e));
                groupNameText.setText("");
                groupNumText.setText("");
                groupRankingText.setText("");
                if (groupAvatar != null) {
                    Picasso.get().cancelRequest(groupAvatar);
                    groupAvatar.setImageResource(R.drawable.ic_default_avatar);
                }
                invitationLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * Builds an intent for GroupProfileActivity with the group id. When a click listener exists,
     * the intent also carries the parent chat's user id as the inviter. The application's current
     * activity serves both as the intent's context and as the one that starts it.
     */
    private void openGroupProfile(ImMessage.GroupInvitationMsg msg, View view) {
        // 展示邀请群组的群详情页面
        Intent intent = new Intent(ASApplication.getInstance().getCurrentActivity(), GroupProfileActivity.class);
        intent.putExtra("group_id", msg.getGroupId());
        if (clickListener != null) {
            // 邀请人
            intent.putExtra("invitor_id", clickListener.getC2CUidFromParent());
        }

        ASApplication.getInstance().getCurrentActivity().startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.im_message_custom_group_invitation;
    }
}
