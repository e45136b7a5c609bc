/*
 * Base holder for messages drawn in a chat bubble with an avatar on one side. bind first runs the
 * TimedMessageHolder binding. It then sets the avatar side and size, loads the sender's avatar and
 * the current user's avatar with Picasso, shows the sending spinner and picks the bubble
 * background. Next it wires the click listeners and the status icon. Only after all of this does
 * it call the subclass's bindContent, so a subclass can override anything set here, as
 * GameInvitationHolder does with the bubble background.
 */
package com.dranevan.assetandroid.im.ui.chat.message.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dranevan.assetandroid.DatabaseManager;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.common.ui.customview.RoundImageView2;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMUserProfile;

public abstract class BubbleMessageHolder extends TimedMessageHolder {

    public RoundImageView2 leftAvatar;
    public RoundImageView2 rightAvatar;
    /**
     * MessageAdapter.onViewRecycled also clears this view's background.
     */
    public LinearLayout bubble;
    public ImageView statusIcon;
    public ProgressBar sendingProgress;

    public BubbleMessageHolder(View itemView) {
        super(itemView);
        leftAvatar = itemView.findViewById(R.id.left_user_icon_view);
        rightAvatar = itemView.findViewById(R.id.right_user_icon_view);
        bubble = itemView.findViewById(R.id.msg_content_ll);
        statusIcon = itemView.findViewById(R.id.message_status_iv);
        sendingProgress = itemView.findViewById(R.id.message_sending_pb);
    }

    @Override
    public void bind(final ASMessageInfo msg, final int position) {
        super.bind(msg, position);

        // Own messages show the right avatar and others the left one; the hidden avatar is GONE,
        // so it takes no space.
        if (msg.isSelf()) {
            leftAvatar.setVisibility(View.GONE);
            rightAvatar.setVisibility(View.VISIBLE);
        } else {
            leftAvatar.setVisibility(View.VISIBLE);
            rightAvatar.setVisibility(View.GONE);
        }

        style.getAvatar();

        // The avatar size is used only when it has exactly two entries, read as width then height,
        // and it is applied to both avatars.
        if (style.getAvatarSize() != null && style.getAvatarSize().length == 2) {
            ViewGroup.LayoutParams leftParams = leftAvatar.getLayoutParams();
            leftParams.width = style.getAvatarSize()[0];
            leftParams.height = style.getAvatarSize()[1];
            leftAvatar.setLayoutParams(leftParams);

            ViewGroup.LayoutParams rightParams = rightAvatar.getLayoutParams();
            rightParams.width = style.getAvatarSize()[0];
            rightParams.height = style.getAvatarSize()[1];
            rightAvatar.setLayoutParams(rightParams);
        }

        String url = "";
        // One-to-one chats read the sender's face URL from the IM SDK's profile query; group chats
        // open the local database and look the sender up there.
        if (!msg.isGroup()) {
            TIMUserProfile user = TIMFriendshipManager.getInstance().queryUserProfile(msg.getFromUser());
            if (user != null) {
                url = user.getFaceUrl();
            }
        } else {
            DatabaseManager.getInstance().openDatabase();
            url = DatabaseManager.getInstance().findGroupMemberAvatar(msg.getFromUser());
        }

        // Otherwise any pending Picasso request is cancelled before the default image is set, so a
        // load started for an earlier message cannot land on this recycled view.
        if (!TextUtils.isEmpty(url) && !msg.isSelf() && leftAvatar != null) {
            Picasso.get().load(url).resize(100, 100).centerCrop().into(leftAvatar);
        } else if (leftAvatar != null) {
            Picasso.get().cancelRequest(leftAvatar);
            leftAvatar.setImageResource(R.drawable.ic_default_avatar);
        }
        
        // The right avatar always shows the signed-in user's avatar from UserSession, whoever the
        // sender is.
        String rightUrl = UserSession.getInstance().getUserInfo().getAvatar();
        if (!TextUtils.isEmpty(rightUrl) && rightAvatar != null) {
            Picasso.get().load(rightUrl).resize(100, 100).centerCrop().into(rightAvatar);
        }

        // Status 1 or 4 shows the progress spinner; any other status hides it.
        if (msg.getStatus() == 1 || msg.getStatus() == 4) {
            sendingProgress.setVisibility(View.VISIBLE);
        } else {
            sendingProgress.setVisibility(View.GONE);
        }

        // A bubble drawable from the style is used when present; otherwise the built-in drawable
        // for that side.
        if (msg.isSelf()) {
            if (style.getRightBubble() != null) {
                bubble.setBackground(style.getRightBubble());
            } else {
                bubble.setBackgroundResource(R.drawable.chat_myself_bubble6);
            }
        } else {
            if (style.getLeftBubble() != null) {
                bubble.setBackground(style.getLeftBubble());
            } else {
                bubble.setBackgroundResource(R.drawable.chat_other_bubble6);
            }
        }

        // Listeners are attached only while a click listener is set: a long-press on the content
        // and a tap on the left avatar both report this message and position.
        if (this.clickListener != null) {
            contentFrame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    BubbleMessageHolder.this.clickListener.onItemAction(v, position, msg);
                    return true;
                }
            });
            leftAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BubbleMessageHolder.this.clickListener.onAvatarClick(v, position, msg);
                }
            });
        }

        int repeat = msg.getTIMMessage().getCustomInt();
        // True for 20006, for -1, or for a value in 125000–130000 or 10150–10200 with both ends
        // included; for example, 10175 is true and 10201 is false.
        boolean isResend = repeat == 20006 ||
                repeat == -1 || repeat >= 125000 && repeat <=130000 || repeat >= 10150 && repeat <=10200;
        // status icon for failed messages with one of these codes, or invalid/imported messages without a code
        if ((msg.getStatus()== 3) && isResend||
                ((msg.getTIMMessage().status() == TIMMessageStatus.Invalid || msg.getTIMMessage().status() == TIMMessageStatus.LocalImported) && repeat == -1) ) {
            // A tap on the icon reports the same action as a long-press, with the content frame as
            // the view.
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BubbleMessageHolder.this.clickListener != null) {
                        BubbleMessageHolder.this.clickListener.onItemAction(contentFrame, position, msg);
                    }
                }
            });
        } else {
            statusIcon.setVisibility(View.GONE);
        }
        // Runs last, so the subclass sees, and can change, everything set above.
        bindContent(msg, position);
    }

    public abstract void bindContent(final ASMessageInfo msg, final int position);
}
