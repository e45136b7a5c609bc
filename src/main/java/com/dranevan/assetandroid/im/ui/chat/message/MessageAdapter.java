/*
 * Feeds a chat RecyclerView from a message list plus one header row at position 0, so adapter row
 * n shows message n-1. getItemViewType turns each message into an integer view type, decoding the
 * Base64 protobuf payload of custom messages, and MessageHolder.HolderFactory builds the matching
 * holder. onBindViewHolder gives that holder its listeners and then calls bind. bindDataSource
 * shares the provider's list and registers this adapter, and refresh turns change codes into
 * notify calls and hides the header; refreshHeader shows the header again.
 */
package com.dranevan.assetandroid.im.ui.chat.message;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.ViewGroup;

import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.im.data.provider.ChatDataProvider;
import com.dranevan.assetandroid.im.thread.ImExecutor;
import com.dranevan.assetandroid.im.ui.chat.message.holder.BubbleMessageHolder;
import com.dranevan.assetandroid.im.ui.chat.message.holder.HiddenMessageHolder;
import com.dranevan.assetandroid.im.ui.chat.message.holder.MessageHolder;
import com.dranevan.assetandroid.im.ui.chat.message.holder.TimedMessageHolder;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;

import java.util.ArrayList;
import java.util.List;

import pb.im.ImMessage;

public class MessageAdapter extends RecyclerView.Adapter {

    /**
     * Visibility of the header row at position 0: refresh clears it, and refreshHeader sets it
     * again.
     */
    private boolean headerReady = true;

    private MessageLayout.ItemClickListener clickListener;
    public TimedMessageHolder.MessageActionListener holderListener;
    /**
     * Message i of this list is shown at adapter position i + 1, because the header takes position
     * 0.
     */
    private List<ASMessageInfo> messages = new ArrayList<>();
    /**
     * Set only in onAttachedToRecyclerView; refresh codes 0, 3 and 5 call it, so the adapter must
     * be attached before they run.
     */
    private MessageLayout messageLayout;

    public MessageAdapter() {
    }

    public void setClickListener(MessageLayout.ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MessageLayout.ItemClickListener getClickListener() {
        return clickListener;
    }

    public void setHolderListener(TimedMessageHolder.MessageActionListener holderListener) {
        this.holderListener = holderListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return MessageHolder.HolderFactory.create(parent, this, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // null for the header row.
        ASMessageInfo info = getMessageAt(position);
        // The click listener is set before the type-specific setup and bind, so bind can already
        // use it.
        MessageHolder messageHolder = (MessageHolder) holder;
        messageHolder.setClickListener(this.clickListener);
        // The header row gets the current header visibility. Group invitation, transaction
        // notification, both link variants and store messages (types 138, 141, 142, 146, 147 from
        // getItemViewType) also get the action listener.
        switch (getItemViewType(position)) {
            case -99:
                HiddenMessageHolder headerHolder = (HiddenMessageHolder) messageHolder;
                headerHolder.setVisible(this.headerReady);
                break;
            case 138:
            case 141:
            case 142:
            case 146:
            case 147:
                TimedMessageHolder timedHolder =(TimedMessageHolder)holder;
                timedHolder.setListener(this.holderListener);
                break;
            default:
                break;
        }
        messageHolder.bind(info, position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast requires a MessageLayout; attaching this adapter to any other RecyclerView
        // throws ClassCastException here.
        this.messageLayout = (MessageLayout) recyclerView;
    }

    public void refreshHeader() {
        // Only the first call after a refresh redraws row 0; later calls return early until
        // refresh clears the flag again.
        if (this.headerReady) {
            return;
        }
        this.headerReady = true;
        notifyItemChanged(0);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Drops the bubble background drawable of a recycled holder; BubbleMessageHolder.bind sets
        // a new one on its next bind.
        if (holder instanceof BubbleMessageHolder) {
            ((BubbleMessageHolder) holder).bubble.setBackground(null);
        }
    }

    /**
     * type selects the change: 0 redraws everything, 1 and 2 insert rows at the top, 3 inserts
     * rows at the end, 4 redraws one message and 5 removes one. position is a row count for 1, 2
     * and 3 and a message index for 4 and 5. Every code first hides the header.
     */
    public void refresh(final int type, final int position) {
        ImExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                headerReady = false;
                if (type == 0) {
                    MessageAdapter.this.notifyDataSetChanged();
                    MessageAdapter.this.messageLayout.onDataChanged();

                } else if (type == 3) {

                    MessageAdapter.this.notifyItemRangeInserted(MessageAdapter.this.messages.size() + 1, position);
                    MessageAdapter.this.messageLayout.onDataChanged();

                } else if (type == 4) {

                    // position is a message index, so the +1 skips the header: message 2 is row 3.
                    MessageAdapter.this.notifyItemChanged(position + 1);

                } else if (type == 1 || type == 2) {
                    // A zero count only redraws the header row. Otherwise `position` rows are
                    // inserted at row 1, below the header.
                    if (position == 0) {
                        MessageAdapter.this.notifyItemChanged(0);
                    } else {
                        if (MessageAdapter.this.getItemCount() > position) {
                            MessageAdapter.this.notifyItemRangeInserted(1, position);
                        } else {
                            MessageAdapter.this.notifyItemRangeInserted(1, position);
                        }
                    }
                } else if (type == 5) {
                    // As with type 4, index + 1 is the adapter row; the full notify that follows
                    // then redraws every row.
                    MessageAdapter.this.notifyItemRemoved(position + 1);
                    MessageAdapter.this.notifyDataSetChanged();
                    MessageAdapter.this.messageLayout.onDataChanged();
                }


            }
        }, 100);

    }

    @Override
    public int getItemCount() {
        // The header row is always counted, so an empty chat still has one row.
        return messages.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // position 0 is the header row
        if (position == 0) {
            // Matches the -99 header case in HolderFactory.create and in onBindViewHolder.
            return -99;
        }
        ASMessageInfo info = getMessageAt(position);
        // Any type other than 128 passes through unchanged; for example 0 and 32 pick the text and
        // image holders in HolderFactory.
        if (info.getMsgType() != 128) {
            return info.getMsgType();
        }
        TIMMessage msg = info.getTIMMessage();
        // Only a custom first element is decoded. A non-empty ext holds a Base64 IMMessage;
        // otherwise a non-empty data field holds a Base64 IMLocalCustomMessage.
        if (msg.getElementCount() > 0 && msg.getElement(0).getType() == TIMElemType.Custom) {
            TIMCustomElem elem = (TIMCustomElem) msg.getElement(0);
            if (elem.getExt().length>0 ) {
                try {
                    ImMessage.IMMessage imMessage = ImMessage.IMMessage.parseFrom(Base64.decode(elem.getExt(), Base64.DEFAULT));
                    // Each IMMessage type gets a fixed code from 129 to 148; a code that
                    // HolderFactory does not list falls to its default tips holder.
                    switch (imMessage.getType()) {
                        case UNKNOWN:
                            return 129;
                        case THUMB_UP:
                            return 130;
                        case COMMENT:
                            return 131;
                        case FRIEND_REQUEST:
                            return 132;
                        case FRIEND_REQUEST_RESPONSE:
                            return 133;
                        case MOMENT_POST:
                            return 134;
                        case ANNOUNCEMENT:
                            return 135;
                        case GAME_INVITATION:
                            return 136;
                        case FRIEND_RELATIONSHIP_CHANGE:
                            return 137;
                        case GROUP_INVITATION:
                            return 138;
                        case GROUP_JOIN_APPLY:
                            return 139;
                        case GROUP_JOIN_RESULT:
                            return 140;
                        case TRANSACTION_NOTIFICATION:
                            return 141;
                        case LINK_MESSAGE:
                            // The link payload is unpacked from the message's Any content, and the
                            // behavior field picks one of two holders.
                            ImMessage.LinkMsg lm = imMessage.getContent().unpack(ImMessage.LinkMsg.class);
                            if (lm.getBehavior() == ImMessage.IMBehaviorType.Enum.UNKNOWN){ // 点击模式为空
                                return 142;
                            } else {
                                return 146;
                            }
                        case STORE_MESSAGE:
                            return 147;
                        case GROUP_MESSAGE_THUMB_UP:
                            return 143;
                        case INVITE_GROUP:
                            return 148;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached when parsing throws or the type matches no case; 144 is the fallback
                // code, which HolderFactory builds as a tips row.
                return 144;
            } else if (elem.getData().length > 0) {
                try {
                    ImMessage.IMLocalCustomMessage localMessage = ImMessage.IMLocalCustomMessage.parseFrom(Base64.decode(elem.getData(), Base64.DEFAULT));
                    if (localMessage.getType() == ImMessage.IMLocalCustomMessageType.Enum.TEXT_REMIND) {
                        return 145;
                    }
                    return 144;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 144;
            }

            return 144;
        } else {
            return 144;
        }
    }

    /**
     * Takes the provider's list, registers this adapter with the provider, then requests a full
     * redraw; code 0 ignores the count passed.
     */
    public void bindDataSource(ChatDataProvider provider) {
        messages = provider.getMessages();
        provider.registerAdapter(this);
        refresh(0, getItemCount());
    }

    public ASMessageInfo getMessageAt(int position) {
        // Both the header position and an empty list give null; otherwise position 3 reads
        // messages[2].
        if (position == 0 || messages.size() == 0) return null;
        return messages.get(position - 1);
    }
}
