/*
 * Shows a store card with a title, name, description label, blessing, remaining count, price, an
 * icon and a background image. bindContent decodes the first element's Base64 ext bytes into an
 * IMMessage and, for STORE_MESSAGE only, unpacks a StoreMsg and hands it to showStoreMessage. A
 * tap passes the raw payload to the click listener as single-line Base64, together with the
 * message.
 */
package com.dranevan.assetandroid.im.ui.chat.message.holder;

import android.support.constraint.ConstraintLayout;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.util.Logger;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import pb.im.ImMessage;

/**
 * 自定义消息-商店卡片
 */
public class StoreMessageHolder extends BubbleMessageHolder {

    private TextView                titleText;
    private ConstraintLayout        detailLayout;
    private RelativeLayout          storeLayout;
    private ImageView               storeBackgroundImage;
    private ImageView               storeIcon;
    private TextView                storeNameText;
    private TextView                bufferText;
    private TextView                inventoryLabel;
    private TextView                priceText;
    private TextView                bufferValueText;
    private TextView                inventoryValueText;
    private TextView                priceValueText;

    public StoreMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        titleText = contentView.findViewById(R.id.game_store_tv_title);
        detailLayout = contentView.findViewById(R.id.game_store_detail);
        storeLayout = contentView.findViewById(R.id.game_store_rl);

        storeBackgroundImage = contentView.findViewById(R.id.store_detail_iv_storebg);
        storeIcon = contentView.findViewById(R.id.store_detail_iv_storeicon);

        storeNameText = contentView.findViewById(R.id.store_detail_tv_name);

        bufferText = contentView.findViewById(R.id.store_detail_tv_buffer);
        inventoryLabel = contentView.findViewById(R.id.store_detail_tv_inventory);
        priceText = contentView.findViewById(R.id.store_detail_tv_price);

        bufferValueText = contentView.findViewById(R.id.store_detail_tv_buffervalue);
        inventoryValueText = contentView.findViewById(R.id.store_detail_tv_inventoryvalue);
        priceValueText = contentView.findViewById(R.id.store_detail_tv_pricevalue);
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
                // Decode, parse and unpack errors end in the catch, which only logs; the views
                // keep their earlier values.
                byte[] rawBytes = Base64.decode(element.getExt(), Base64.DEFAULT);

                ImMessage.IMMessage imMessage = ImMessage.IMMessage.parseFrom(rawBytes);
                if (imMessage.getType() != ImMessage.IMMessageType.Enum.STORE_MESSAGE) {
                    return;
                }

                ImMessage.StoreMsg msg = imMessage.getContent().unpack(ImMessage.StoreMsg.class);
                showStoreMessage(msg);

                storeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener the tap is ignored. The listener is read at tap time,
                        // not at bind time.
                        if (clickListener == null) {
                            return;
                        }

                        // The ext bytes are decoded again at tap time and re-encoded with NO_WRAP.
                        // The result is a Base64 string without line breaks, however the stored
                        // ext was wrapped.
                        byte[] raw = Base64.decode(element.getExt(), Base64.DEFAULT);
                        String content = Base64.encodeToString(raw, Base64.NO_WRAP);
                        clickListener.onStoreMessageClick(content, messageInfo);
                    }
                });

                // Only outgoing messages get the chat_myself_bubble6w background here.
                if (messageInfo.isSelf()) {
                    bubble.setBackgroundResource(R.drawable.chat_myself_bubble6w);
                }

            } catch (Exception e) {
                Logger.getInstance().logErrorMessage("Exception:" + e.toString());

            }
        }
    }

    /**
     * Copies the StoreMsg fields into the views; a null message changes nothing.
     */
    private void showStoreMessage(ImMessage.StoreMsg msg) {
        if (msg == null)
            return;

        titleText.setText(msg.getTitle());

        storeNameText.setText(msg.getName());
        // The description gets a trailing colon so it reads as the label for the blessing value,
        // e.g. "Buff" shows as "Buff:".
        bufferText.setText( String.format("%s:", msg.getDesc()) );
        bufferValueText.setText(msg.getBlessing());
        // String.valueOf turns the remaining count into its decimal text, e.g. 5 shows as "5".
        inventoryValueText.setText(String.valueOf(msg.getRemain()));
        priceValueText.setText(msg.getPrice());


        // An empty image URL skips the load and clears the icon.
        if (msg.getImage() != null && !msg.getImage().isEmpty()) {
            // The icon and background load at their natural size, with no resize or placeholder.
            // An empty URL cancels any pending load and clears the image, so an earlier message's
            // picture does not stay.
            Picasso.get()
                    .load(msg.getImage())
                    .into(storeIcon);
        } else {
            Picasso.get().cancelRequest(storeIcon);
            storeIcon.setImageDrawable(null);
        }

        if (msg.getBackgroundImage() != null && !msg.getBackgroundImage().isEmpty()) {
            Picasso.get()
                    .load(msg.getBackgroundImage())
                    .into(storeBackgroundImage);
        } else {
            Picasso.get().cancelRequest(storeBackgroundImage);
            storeBackgroundImage.setImageDrawable(null);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.im_message_custom_storemsg;
    }
}
