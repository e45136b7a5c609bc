/*
 * Shows a hyperlink card with a title, a subtitle and a favicon, and forwards taps on it to the
 * chat's click listener. bindContent decodes the first element's Base64 ext bytes into an
 * IMMessage and, for LINK_MESSAGE only, unpacks a LinkMsg into the views.
 */
package com.dranevan.assetandroid.im.ui.chat.message.holder;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.customview.RoundImageView2;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.util.Logger;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import java.net.URL;

import pb.im.ImMessage;

/**
 * 自定义消息-超链接
 */
public class LinkMessageHolder extends BubbleMessageHolder {

    private TextView                titleText;
    private TextView                urlText;
    private RoundImageView2         linkIcon;
    private RelativeLayout          linkLayout;

    public LinkMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        titleText = contentView.findViewById(R.id.link_tv_title);
        urlText = contentView.findViewById(R.id.link_tv_url);
        linkIcon = contentView.findViewById(R.id.link_iv_link);

        linkLayout = contentView.findViewById(R.id.link_rl);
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
                // Any other type returns without changing the views.
                if (imMessage.getType() != ImMessage.IMMessageType.Enum.LINK_MESSAGE) {
                    return;
                }

                ImMessage.LinkMsg linkMsg = imMessage.getContent().unpack(ImMessage.LinkMsg.class);

                titleText.setText(linkMsg.getTitle());

                // A non-empty description wins. Otherwise the subtitle is the host part of the
                // link's URL, without scheme, port or path.
                if (!TextUtils.isEmpty(linkMsg.getDesc())) {
                    urlText.setText(linkMsg.getDesc());
                } else {
                    // A malformed or empty URL throws MalformedURLException. That skips the rest
                    // of the binding, including the icon and click listener, and ends in the
                    // catch.
                    URL url = new URL(linkMsg.getUrl());
                    urlText.setText(url.getHost());
                }
                
                String iconStr = linkMsg.getFaviconUrl();
                // The favicon loads at 100x100, center-cropped. With no URL, the pending load is
                // cancelled and link_default is shown.
                if (!TextUtils.isEmpty(iconStr) && linkIcon != null) {
                    Picasso.get()
                            .load(iconStr)
                            .resize(100,100)
                            .centerCrop()
                            .into(linkIcon);
                } else if (linkIcon != null) {
                    Picasso.get().cancelRequest(linkIcon);
                    linkIcon.setImageResource(R.drawable.link_default);
                }

                // clickListener is read at tap time, so a listener set after binding still
                // receives the LinkMsg.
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

            } catch (Exception e) {
                // On failure only the click action is removed and the error logged; the title and
                // icon keep what was last set.
                linkLayout.setOnClickListener(null);
                Logger.getInstance().logErrorMessage("Exception；" + Log.getStackTraceString(e));

            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.im_message_custom_link;
    }
}
