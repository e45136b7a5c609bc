/*
 * Shows a special link card, such as a friend invitation, using the same LINK_MESSAGE payload as a
 * regular link but with a layout whose size depends on the link's behavior. bindContent decodes
 * the first element's Base64 ext bytes into an IMMessage and unpacks a LinkMsg. It then fills the
 * title and icon, wires taps to the click listener, and sizes the card last. Failures are only
 * logged.
 */
package com.dranevan.assetandroid.im.ui.chat.message.holder;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.ASApplication;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.util.DisplayUtil;
import com.dranevan.assetandroid.util.Logger;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import pb.im.ImMessage;

/**
 * 自定义消息-特殊超链接（如邀请好友）
 */
public class SpecialLinkHolder extends BubbleMessageHolder {

    private TextView                titleText;
    private ImageView                iconImage;
    private RelativeLayout          linkLayout;

    public SpecialLinkHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        titleText = contentView.findViewById(R.id.special_link_tv_title);
        iconImage = contentView.findViewById(R.id.special_link_iconimage);

        linkLayout = contentView.findViewById(R.id.special_link_rl);
    }

    @Override
    public void bindContent(ASMessageInfo messageInfo, int position) {
        TIMMessage timMessage = messageInfo.getTIMMessage();
        if (timMessage.getElementCount() <= 0) {
            return;
        }

        TIMCustomElem element = (TIMCustomElem) timMessage.getElement(0);
        if (element.getExt().length > 0) {
            // 尝试解析其他类型消息
            try {
                byte[] rawBytes = Base64.decode(element.getExt(), Base64.DEFAULT);

                ImMessage.IMMessage imMessage = ImMessage.IMMessage.parseFrom(rawBytes);
                // This holder shares the LINK_MESSAGE type with LinkMessageHolder, so the type
                // check alone does not tell the two apart.
                if (imMessage.getType() != ImMessage.IMMessageType.Enum.LINK_MESSAGE) {
                    return;
                }

                ImMessage.LinkMsg linkMsg = imMessage.getContent().unpack(ImMessage.LinkMsg.class);

                titleText.setText(linkMsg.getTitle());


                String iconStr = linkMsg.getFaviconUrl();
                // An empty favicon URL skips the load and shows link_default.
                if (!TextUtils.isEmpty(iconStr) && iconImage != null) {
                    // Unlike LinkMessageHolder, the icon loads at its natural size, with
                    // link_default shown as a placeholder while it loads.
                    Picasso.get()
                            .load(iconStr)
                            .placeholder(R.drawable.link_default)
                            .into(iconImage);
                } else if (iconImage != null) {
                    Picasso.get().cancelRequest(iconImage);
                    iconImage.setImageResource(R.drawable.link_default);
                }

                linkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onLinkClick(linkMsg);
                        }
                    }
                });

                if (messageInfo.isSelf()) {
                    bubble.setBackgroundResource(R.drawable.chat_myself_bubble6w);
                }

                // INVITE_FRIEND cards get 4 title lines, a card height from 280 dp and an icon top
                // margin from 86 dp. Every other behavior gets 2 lines, 245 dp and 51 dp. Both
                // branches set all three values, so a rebound view never keeps the other layout's
                // sizes.
                if (linkMsg.getBehavior() == ImMessage.IMBehaviorType.Enum.INVITE_FRIEND ) {
                    titleText.setLines(4);

                    // dpToPx is given the application context, not the view's context.
                    int height = DisplayUtil.dpToPx(ASApplication.getAppContext(), 280);

                    // The layout params are changed in place and then set again, so the view
                    // requests a new layout.
                    ViewGroup.LayoutParams layoutParams = linkLayout.getLayoutParams();
                    layoutParams.height = height;
                    linkLayout.setLayoutParams(layoutParams);

                    // resize iconImage's topLayout
                    int margin = DisplayUtil.dpToPx(ASApplication.getAppContext(), 86);

                    // The cast requires iconImage's layout params to carry margins. If the cast
                    // fails, the catch is reached after the title, icon and click listener are
                    // already bound.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)iconImage.getLayoutParams();
                    params.topMargin = margin;
                    iconImage.setLayoutParams(params);
                } else {
                    titleText.setLines(2);

                    int height = DisplayUtil.dpToPx(ASApplication.getAppContext(), 245);

                    ViewGroup.LayoutParams layoutParams = linkLayout.getLayoutParams();
                    layoutParams.height = height;
                    linkLayout.setLayoutParams(layoutParams);

                    // resize iconImage's topLayout
                    int margin = DisplayUtil.dpToPx(ASApplication.getAppContext(), 51);

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)iconImage.getLayoutParams();
                    params.topMargin = margin;
                    iconImage.setLayoutParams(params);
                }

            } catch (Exception e) {
                // Only logs; the views keep what was set before the failure.
                Logger.getInstance().logErrorMessage("Exception；" + Log.getStackTraceString(e));

            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.im_message_custom_special_link;
    }
}
