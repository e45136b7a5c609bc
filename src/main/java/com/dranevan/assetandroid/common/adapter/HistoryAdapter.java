/*
 * Shows IM messages as thumb-up and comment notifications. A message qualifies when its first
 * element is custom and its ext bytes hold Base64 text that decodes to an IMMessage protobuf.
 * getItemViewType decodes that payload and returns 1 for THUMB_UP or COMMENT, and 0 for anything
 * else, including decode failures. Type 0 rows get an empty placeholder View and are never bound.
 * For type 1, onBindViewHolder decodes the same bytes again and unpacks the typed payload to fill
 * the avatar, nickname, time, a preview image or text, and click handlers that call a
 * HistoryActionListener, which must be set beforehand.
 */
package com.dranevan.assetandroid.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.im.imutil.TimeFormatter;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;

import java.util.ArrayList;
import java.util.Date;

import pb.im.ImMessage;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<TIMMessage> messages;
    private Context context;
    private HistoryActionListener listener;

    public HistoryAdapter(Context ctx, ArrayList<TIMMessage> list) {
        context = ctx;
        messages = list;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list, or a position equal to its size, falls back to type 0.
        if (messages == null || position == messages.size()) {
            return 0;
        }
        TIMMessage message = messages.get(position);
        // Only the first element is inspected; a message with no elements or a non-custom first
        // element is type 0.
        if (message.getElementCount() <= 0 || message.getElement(0).getType() != TIMElemType.Custom) {
            return 0;
        }
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        // An empty ext stays type 0 without decoding, and any Base64 or parse error is caught and
        // also gives 0.
        if (elem.getExt().length > 0) {
            try {
                ImMessage.IMMessage m = ImMessage.IMMessage.parseFrom(Base64.decode(elem.getExt(), Base64.DEFAULT));
                if (m.getType() == ImMessage.IMMessageType.Enum.THUMB_UP || m.getType() == ImMessage.IMMessageType.Enum.COMMENT) {
                    return 1;
                }
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every non-1 type gets a bare View made from the adapter's context, so its holder is
        // never a HistoryViewHolder.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_msg, parent, false);
            return new HistoryViewHolder(view);
        } else {
            return new PlaceholderViewHolder(new View(context));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Returning here for type 0 keeps the cast below from meeting a PlaceholderViewHolder; the
        // check repeats the whole decode done in getItemViewType.
        if (getItemViewType(position) == 0) {
            return;
        }
        TIMMessage message = messages.get(position);
        HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
        if (message.getElementCount() <= 0 || message.getElement(0).getType() != TIMElemType.Custom) {
            return;
        }
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        if (elem.getExt().length > 0) {
            try {
                ImMessage.IMMessage m = ImMessage.IMMessage.parseFrom(Base64.decode(elem.getExt(), Base64.DEFAULT));
                if (m.getType() == ImMessage.IMMessageType.Enum.THUMB_UP) {
                    // unpack reads the content as a ThumpUpMsg. If the payload holds another
                    // message type it throws, the catch below prints the error, and the row keeps
                    // whatever the recycled holder showed.
                    final ImMessage.ThumpUpMsg thumb = m.getContent().unpack(ImMessage.ThumpUpMsg.class);
                    // An empty avatar URL cancels any pending load into this ImageView and shows
                    // the default, so a recycled row cannot show the previous sender's image.
                    if (!TextUtils.isEmpty(thumb.getSender().getAvatar()) && historyHolder.avatar != null) {
                        Picasso.get().load(thumb.getSender().getAvatar()).resize(100, 100).centerCrop().into(historyHolder.avatar);
                    } else if (historyHolder.avatar != null) {
                        Picasso.get().cancelRequest(historyHolder.avatar);
                        historyHolder.avatar.setImageResource(R.drawable.ic_default_avatar);
                    }
                    historyHolder.nickname.setText(thumb.getSender().getNickname());
                    // Thumb-up rows show the thumb icon and hide the comment line; the comment
                    // branch does the reverse, so a recycled row is reset whichever branch ran
                    // before.
                    historyHolder.thumb.setVisibility(View.VISIBLE);
                    historyHolder.comment.setVisibility(View.GONE);
                    // createdAt is in seconds and Date takes milliseconds, so 90 seconds becomes
                    // 90000.
                    historyHolder.time.setText(TimeFormatter.formatTime(new Date(thumb.getCreatedAt().getSeconds() * 1000)));
                    // The preview uses the summary's first image when one exists and is non-empty,
                    // otherwise the summary text; only one of the two views stays visible.
                    if (thumb.getSummary().getImageUrlsCount() > 0 && !TextUtils.isEmpty(thumb.getSummary().getImageUrls(0))) {
                        historyHolder.contentImage.setVisibility(View.VISIBLE);
                        historyHolder.contentText.setVisibility(View.GONE);
                        Picasso.get().load(thumb.getSummary().getImageUrls(0)).resize(100, 100).centerCrop().into(historyHolder.contentImage);
                    } else {
                        historyHolder.contentImage.setVisibility(View.GONE);
                        historyHolder.contentText.setVisibility(View.VISIBLE);
                        historyHolder.contentText.setText(thumb.getSummary().getText());
                    }
                    // Listeners are set on every bind so they capture this payload. Avatar and
                    // nickname report the sender's user id, and the row reports the summary's
                    // object id with its object type as an int.
                    historyHolder.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onUserClick(thumb.getSender().getUserId());
                        }
                    });
                    historyHolder.nickname.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onUserClick(thumb.getSender().getUserId());
                        }
                    });
                    historyHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onSummaryClick(thumb.getSummary().getObjectId(), thumb.getSummary().getObjectTypeValue());
                        }
                    });
                } else if (m.getType() == ImMessage.IMMessageType.Enum.COMMENT) {
                    // Same flow as the thumb-up branch, but unpacked as a CommentMsg, and the
                    // comment line replaces the thumb icon.
                    final ImMessage.CommentMsg comment = m.getContent().unpack(ImMessage.CommentMsg.class);
                    if (!TextUtils.isEmpty(comment.getSender().getAvatar()) && historyHolder.avatar != null) {
                        Picasso.get().load(comment.getSender().getAvatar()).resize(100, 100).centerCrop().into(historyHolder.avatar);
                    } else if (historyHolder.avatar != null) {
                        Picasso.get().cancelRequest(historyHolder.avatar);
                        historyHolder.avatar.setImageResource(R.drawable.ic_default_avatar);
                    }
                    historyHolder.nickname.setText(comment.getSender().getNickname());
                    historyHolder.thumb.setVisibility(View.GONE);
                    // Shows the im_history_replay_you string, a colon, then the comment content.
                    historyHolder.comment.setText(String.format("%s: %s", context.getResources().getString(R.string.im_history_replay_you), comment.getContent()));
                    historyHolder.comment.setVisibility(View.VISIBLE);
                    historyHolder.time.setText(TimeFormatter.formatTime(new Date(comment.getCreatedAt().getSeconds() * 1000)));
                    if (comment.getSummary().getImageUrlsCount() > 0 && !TextUtils.isEmpty(comment.getSummary().getImageUrls(0))) {
                        historyHolder.contentImage.setVisibility(View.VISIBLE);
                        historyHolder.contentText.setVisibility(View.GONE);
                        Picasso.get().load(comment.getSummary().getImageUrls(0)).resize(100, 100).centerCrop().into(historyHolder.contentImage);
                    } else {
                        historyHolder.contentImage.setVisibility(View.GONE);
                        historyHolder.contentText.setVisibility(View.VISIBLE);
                        historyHolder.contentText.setText(comment.getSummary().getText());
                    }
                    historyHolder.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onUserClick(comment.getSender().getUserId());
                        }
                    });
                    historyHolder.nickname.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onUserClick(comment.getSender().getUserId());
                        }
                    });
                    historyHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onSummaryClick(comment.getSummary().getObjectId(), comment.getSummary().getObjectTypeValue());
                        }
                    });
                }
            } catch (Exception e) {
                // A failure is only printed; views bound before the failing step keep their new
                // values and the rest keep the recycled ones.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Every message gets a row, including type 0 placeholders; unlike CommentAdapter there is
        // no footer row.
        return messages.size();
    }

    public void setListener(HistoryActionListener l) {
        listener = l;
    }

    /**
     * onSummaryClick receives the object id and object type value taken from the payload's
     * summary.
     */
    public interface HistoryActionListener {
        void onUserClick(long uid);
        void onSummaryClick(String summaryId, int type);
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private ImageView thumb;
        private ImageView contentImage;
        private TextView nickname;
        private TextView comment;
        private TextView time;
        private TextView contentText;
        private RelativeLayout itemLayout;

        public HistoryViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.history_msg_iv_avatar);
            thumb = view.findViewById(R.id.history_msg_iv_thumb);
            contentImage = view.findViewById(R.id.history_msg_content_iv);
            nickname = view.findViewById(R.id.history_msg_tv_nickname);
            comment = view.findViewById(R.id.history_msg_tv_comment);
            time = view.findViewById(R.id.history_msg_tv_time);
            contentText = view.findViewById(R.id.history_msg_content_tv);
            itemLayout = view.findViewById(R.id.item_history_msg);
        }
    }

    /**
     * Empty holder for type 0 rows; onBindViewHolder returns before it would touch one.
     */
    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View view) {
            super(view);
        }
    }
}
