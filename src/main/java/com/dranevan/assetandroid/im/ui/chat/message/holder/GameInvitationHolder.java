/*
 * Binds a chat bubble for a game-room invitation. bindContent decodes the first custom element's
 * ext field from Base64 into an IMMessage. When its type is GAME_INVITATION, it unpacks a
 * GameInvitationMsg and fills in the sender, the title, the ticket and reward amounts, and the
 * room owner's name, avatar, level and win rate. Tapping the invitation asks ASWebSocket for the
 * room's entry info, or shows a short toast when the invitation carries no room id. initViews
 * looks the fields up in contentView, and getLayoutId returns the invitation layout resource.
 */
package com.dranevan.assetandroid.im.ui.chat.message.holder;

import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.customview.RoundImageView2;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.jni.ASWebSocket;
import com.dranevan.assetandroid.util.Logger;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import java.util.Arrays;
import java.util.Locale;

import pb.im.ImMessage;

public class GameInvitationHolder extends BubbleMessageHolder {

    private TextView nicknameView;
    private TextView levelView;
    private TextView titleView;
    private TextView ticketView;
    private TextView rewardView;
    private TextView ownerNameView;
    private TextView ownerLevelView;
    private TextView ownerRatioView;
    private RoundImageView2 ownerAvatar;
    private RelativeLayout invitationLayout;

    public GameInvitationHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        // These ids must exist in contentView, or the fields stay null.
        invitationLayout = contentView.findViewById(R.id.game_invitation_rl);
        nicknameView = contentView.findViewById(R.id.game_invitation_tv_nickname);
        levelView =  contentView.findViewById(R.id.game_invitation_tv_level);
        titleView = contentView.findViewById(R.id.game_invitation_tv_title);
        ticketView = contentView.findViewById(R.id.game_invitation_tv_tickct_value);
        rewardView = contentView.findViewById(R.id.game_invitation_tv_reward_value);
        ownerNameView = contentView.findViewById(R.id.game_invitation_tv_owner_nickname);
        ownerLevelView = contentView.findViewById(R.id.game_invitation_tv_owner_level);
        ownerRatioView = contentView.findViewById(R.id.game_invitation_tv_owner_ratio);
        ownerAvatar =  contentView.findViewById(R.id.game_invitation_iv_avatar);
    }

    @Override
    public void bindContent(ASMessageInfo msg, int position) {
        TIMMessage message = msg.getTIMMessage();
        if (message.getElementCount() > 0) {
            // The first element is expected to be custom; getItemViewType gives type 136 only to
            // messages whose first element is custom.
            TIMCustomElem ce = (TIMCustomElem) message.getElement(0);
            if (ce.getExt().length > 0) {
                try {
                    ImMessage.IMMessage cm = ImMessage.IMMessage.parseFrom(Base64.decode(ce.getExt(), Base64.DEFAULT));
                    // Any other message type leaves the views unchanged.
                    if (cm.getType() == ImMessage.IMMessageType.Enum.GAME_INVITATION) {
                        final ImMessage.GameInvitationMsg invitation = cm.getContent().unpack(ImMessage.GameInvitationMsg.class);
                        // The listener captures this invitation, so each successful bind replaces
                        // the room id that a recycled holder uses.
                        invitationLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String roomId = invitation.getRoomId();
                                if (!TextUtils.isEmpty(roomId)) {
                                    ASWebSocket.getInstance().getEnterRoomInfo(roomId, ASWebSocket.getTaskId());
                                } else {
                                    Toast.makeText(AppActivity.getContext(), "房间不存在", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        if (msg.isSelf()) {
                            // This runs after BubbleMessageHolder.bind, so it replaces the
                            // right-side bubble background for own invitations; other invitations
                            // keep the left bubble.
                            bubble.setBackgroundResource(R.drawable.chat_myself_bubble6w);
                        }

                        if (invitation.getSender().getNickname() != null)
                            nicknameView.setText(invitation.getSender().getNickname());
                        // The level badge is shown only for a non-empty level other than the
                        // literal "A0.0".
                        if (!TextUtils.isEmpty(invitation.getAssetLevel()) && !TextUtils.equals(invitation.getAssetLevel(), "A0.0")) {
                            levelView.setVisibility(View.VISIBLE);
                            levelView.setText(invitation.getAssetLevel());
                        } else {
                            levelView.setVisibility(View.GONE);
                        }
                        // An empty title falls back to fixed text, and empty ticket or reward
                        // amounts fall back to "0".
                        if (invitation.getTitle() != null && !invitation.getTitle().isEmpty()) {
                            titleView.setText(invitation.getTitle());
                        } else {
                            titleView.setText("邀请你一起玩匹配模式");
                        }

                        if (invitation.getTicketNum() != null && !invitation.getTicketNum().isEmpty()) {
                            ticketView.setText(invitation.getTicketNum());
                        } else {
                            ticketView.setText("0");
                        }

                        if (invitation.getRewardNum() != null && !invitation.getRewardNum().isEmpty()) {
                            rewardView.setText(invitation.getRewardNum());
                        } else {
                            rewardView.setText("0");
                        }

                        if (invitation.getRoomOwner() != null) {
                            if (invitation.getRoomOwner().getNickname() != null)
                                ownerNameView.setText(invitation.getRoomOwner().getNickname());
                            // With no owner avatar URL, the pending load is cancelled before the
                            // default image is set, so an earlier load cannot overwrite it.
                            if (invitation.getRoomOwner().getAvatar() != null && !invitation.getRoomOwner().getAvatar().isEmpty()) {
                                Picasso.get().load(invitation.getRoomOwner().getAvatar()).resize(80, 80).centerCrop().placeholder(R.drawable.ic_default_avatar).into(ownerAvatar);
                            } else {
                                Picasso.get().cancelRequest(ownerAvatar);
                                ownerAvatar.setImageResource(R.drawable.ic_default_avatar);
                            }
                        }
                        // The owner level follows a fixed label and is shown even when it is
                        // empty.
                        String level = "阶层: " + invitation.getOwnerAssetLevel();
                        ownerLevelView.setText(level);

                        // The ratio is a fraction scaled to percent with two decimals: for
                        // example, 0.4567 becomes 45.67 followed by a percent sign. Locale.CHINA
                        // keeps '.' as the decimal point.
                        String ratio = String.format(Locale.CHINA, "胜率: %.2f%%", invitation.getOwnerRankWinningRatio() * 100.0F);
                        ownerRatioView.setText(ratio);

                    }
                } catch (Exception e) {
                    // Decode or unpack failures are only logged with the stack trace, and any view
                    // not yet set keeps what an earlier bind left in it.
                    Logger.getInstance().logErrorMessage("Exception: " + Arrays.toString(e.getStackTrace()));
                }
            }

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.im_message_custom_game_invitation;
    }
}
