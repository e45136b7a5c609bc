/*
 * Feeds a RecyclerView with a list of comments followed by one footer row, whose state shows a
 * spinner, nothing, or an end-of-list message. Positions 0 to size-1 map to comments and position
 * size maps to the footer, so the item count is the list size plus one. Each comment row binds
 * nickname, avatar, text and time, and turns a reply's target nickname into a clickable span. Taps
 * go to a CommentActionListener, which must be set before the first tap. The list is held by
 * reference, so the caller and addComment share it, and both setFooterState and addComment refresh
 * every row.
 */
package com.dranevan.assetandroid.common.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.summary.Comment;
import com.dranevan.assetandroid.im.imutil.TimeFormatter;
import com.dranevan.assetandroid.util.DateUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 评论
 */

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<Comment> comments;
    private CommentActionListener listener;

    // 1: loading, 2: hidden, 3: end of list
    private int footerState = 3;
    /**
     * View type ids that getItemViewType returns and onCreateViewHolder switches on; footerState
     * above starts at 3, so a new adapter shows the end message.
     */
    public final int typeComment = 1;
    public final int typeFooter = 2;
    public final int typeEmpty = 3;

    public CommentAdapter(Context ctx, ArrayList<Comment> list) {
        context = ctx;
        comments = list;
    }

    /**
     * With 3 comments, positions 0 to 2 are comments and position 3 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position != comments.size()) {
            return typeComment;
        } else {
            return typeFooter;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeComment) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comments, parent, false);
            return new CommentViewHolder(view);
        } else if (viewType == typeFooter) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invites_friends_foot, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer text depends on both the state and the list: state 3 with an empty list invites
        // the first comment, otherwise it says there is no more.
        if (getItemViewType(position) == typeFooter) {
            FooterViewHolder footerHolder = ((FooterViewHolder) holder);
            switch (footerState) {
                case 3:
                    footerHolder.progressBar.setVisibility(View.GONE);
                    if (comments.size() == 0) {
                        footerHolder.loadedText.setText("- 快来发表第一条评论吧 -");
                    } else {
                        footerHolder.loadedText.setText("- 没有更多了 -");
                    }
                    footerHolder.loadedText.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    footerHolder.progressBar.setVisibility(View.VISIBLE);
                    footerHolder.loadedText.setVisibility(View.GONE);
                    break;
                case 2:
                    footerHolder.progressBar.setVisibility(View.GONE);
                    footerHolder.loadedText.setVisibility(View.GONE);
                    break;
            }
        } else if (getItemViewType(position) == typeComment) {
            Comment comment = comments.get(position);
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            bindComment(commentHolder, comment, position);
        }
    }

    /**
     * Fills a recycled row: both text branches set or clear the span, click listener and movement
     * method, so nothing from the holder's previous comment remains.
     */
    private void bindComment(CommentViewHolder holder, final Comment comment, int position) {
        holder.nickname.setText(comment.getUser().getNickname());
        holder.officialTag.setVisibility(comment.getUser().isOfficial_account() ? View.VISIBLE : View.GONE);
        // An empty avatar string cancels any pending load into this ImageView before showing the
        // default, so an image requested for the row's previous comment cannot arrive late.
        if (comment.getUser().getAvatar().length() > 0) {
            Picasso.get().load(comment.getUser().getAvatar()).resize(100, 100).centerCrop().into(holder.avatar);
        } else {
            Picasso.get().cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.drawable.ic_default_avatar);
        }
        // Treated as a reply only when the target user has a positive uid; otherwise the plain
        // text is shown.
        if (comment.getReply_to_user() != null && comment.getReply_to_user().getUid() > 0) {
            String n = comment.getReply_to_user().getNickname();
            String m = "回复 " + n + ": " + comment.getText();
            SpannableString ss = new SpannableString(m);
            ReplySpan span = new ReplySpan(context, comment.getReply_to_user().getUid());
            // The span starts right after the three-character prefix "回复 ". For nickname Tom, the
            // text "回复 Tom: hi" spans indexes 3 to 6, covering only the name.
            ss.setSpan(span, 3, 3 + n.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.text.setText(ss);
            // LinkMovementMethod sends taps on the span to ReplySpan.onClick. The text's own
            // listener handles taps elsewhere in the text and reports the comment id, just as the
            // row does.
            holder.text.setMovementMethod(LinkMovementMethod.getInstance());
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCommentClick(comment.getId());
                }
            });
        } else {
            holder.text.setText(comment.getText());
            // A row reused from a reply drops its text's own click, so a tap on the text reaches
            // the row and opens the reply to this comment.
            holder.text.setOnClickListener(null);
            holder.text.setMovementMethod(null);
            holder.text.setClickable(false);
        }

        // created_at is parsed by DateUtil.parseDate and then shaped for display by
        // TimeFormatter.formatTime.
        holder.time.setText(TimeFormatter.formatTime(DateUtil.parseDate(comment.getCreated_at())));
        // Listeners are recreated on every bind so they capture this comment and not the holder's
        // earlier one. The row reports the comment id, while avatar and nickname report the
        // author's uid.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommentClick(comment.getId());
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(comment.getUser().getUid());
            }
        });
        holder.nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(comment.getUser().getUid());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra item is the footer, which is counted even when the list is null.
        return comments != null ? comments.size() + 1 : 1;
    }

    /**
     * Rebinds every row, although only the footer depends on the state.
     */
    public void setFooterState(int state) {
        footerState = state;
        notifyDataSetChanged();
    }

    public void setListener(CommentActionListener l) {
        listener = l;
    }

    /**
     * 添加留言
     *
     * @param comment 留言内容
     */
    public void addComment(Comment comment) {
        // Inserts at position 0, so the new comment shows first; the caller's list changes too,
        // because it is the same object.
        comments.add(0, comment);
        notifyDataSetChanged();
    }

    /**
     * The String passed to onCommentClick is always a comment id in this adapter; onReplyClick
     * gets the uid of the user being replied to, from the span.
     */
    public interface CommentActionListener {
        void onCommentClick(String content);

        void onReplyClick(long uid);

        void onUserClick(long uid);
    }

    /**
     * Draws the nickname in colorTextBlue with no underline; the Context is used only for that
     * colour lookup.
     */
    class ReplySpan extends ClickableSpan {
        private Context context;
        private long userId;

        public ReplySpan(Context ctx, long uid) {
            context = ctx;
            userId = uid;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(ContextCompat.getColor(context, R.color.colorTextBlue));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            listener.onReplyClick(userId);
        }
    }

    /**
     * Holds the spinner and message views from item_invites_friends_foot, which onBindViewHolder
     * toggles by footerState.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private ContentLoadingProgressBar progressBar;
        private TextView loadedText;

        public FooterViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.item_bill_pb_loading);
            loadedText = view.findViewById(R.id.item_bill_tv_loaded);
        }
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nickname;
        private ImageView officialTag;
        private TextView text;
        private TextView time;
        private RelativeLayout itemLayout;

        public CommentViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.comment_iv_avatar);
            nickname = view.findViewById(R.id.comment_tv_nickname);
            officialTag = view.findViewById(R.id.comment_tag_official);
            text = view.findViewById(R.id.comment_tv_text);
            time = view.findViewById(R.id.comment_tv_time);
            itemLayout = view.findViewById(R.id.item_comment);
        }
    }
}
