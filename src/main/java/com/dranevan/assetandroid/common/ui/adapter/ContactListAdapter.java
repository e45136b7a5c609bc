/*
 * Shows the friend list as swipeable rows with a delete action, followed by one extra footer row
 * after the last friend. getItemViewType marks the position equal to the list size as the footer.
 * The footer shows a progress bar, nothing, or a loaded message, depending on footerState. Contact
 * rows show the nickname, an official badge and the avatar, and they pass taps and deletes by
 * position through OnContactActionListener. The list passed to the constructor is used in place,
 * so setFriends and removeItem change that same list.
 */
package com.dranevan.assetandroid.common.ui.adapter;

import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.ASFriend;
import com.dranevan.assetandroid.common.ui.customview.SwipeMenuLayout;
import com.squareup.picasso.Picasso;

import io.realm.RealmObject;

import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ASFriend> friends;
    // 1：加载中；2：已加载；3：全部加载完成
    private int footerState = 2;

    public final int TYPE_CONTACT = 1;
    public final int TYPE_SPACER = 2;
    public final int TYPE_FOOTER = 3;

    private OnContactActionListener listener;

    /**
     * friends must be non-null, since counting and typing call size() on it.
     */
    public ContactListAdapter(Context context, List<ASFriend> friends) {
        this.context = context;
        this.friends = friends;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 friends, positions 0 to 2 are contacts and position 3 is the footer.
        if (position == friends.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_CONTACT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CONTACT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_list, parent, false);
            return new ContactViewHolder(view);
        } else if (viewType == TYPE_SPACER) {
            // Builds an empty, full-width LinearLayout that is 15 pixels tall, since LayoutParams
            // sizes are in pixels.
            LinearLayout view = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 15);
            view.setLayoutParams(layoutParams);

            return new SpacerViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invites_friends_foot, parent, false);
            return new InviteFooterViewHolder(view);
        }
        // Any other view type gets no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            //底部视图
            InviteFooterViewHolder footerViewHolder = (InviteFooterViewHolder) holder;
            // State 1 shows only the progress bar, 3 shows only the loaded text, and 2 hides both.
            // Any other value leaves visibility as the recycled view had it.
            switch (footerState) {
                case 1: {
                    footerViewHolder.progressBar.setVisibility(View.VISIBLE);
                    footerViewHolder.loadedText.setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    footerViewHolder.progressBar.setVisibility(View.GONE);
                    footerViewHolder.loadedText.setVisibility(View.GONE);
                    break;
                }
                case 3: {
                    footerViewHolder.progressBar.setVisibility(View.GONE);
                    footerViewHolder.loadedText.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else {
            // Only non-footer positions reach this point, so position is a valid index into
            // friends.
            ASFriend friend = friends.get(position);
            if (getItemViewType(position) == TYPE_CONTACT) {
                bindContact((ContactViewHolder) holder, friend, position);
            } else if (getItemViewType(position) == TYPE_SPACER) {
                // 间隔视图无需绑定
            }
        }
    }

    private void bindContact(final ContactViewHolder viewHolder, final ASFriend friend, final int position) {
        viewHolder.swipeLayout.setIos(false);
        viewHolder.swipeLayout.setLeftSwipe(true);
        viewHolder.swipeLayout.setSwipeEnable(true);

        // 检查friend对象是否还是有效
        if (!RealmObject.isValid(friend) || friend.getUser() == null) {
            // An invalid friend or a missing user gets a blank row with no click handlers, and
            // binding stops here.
            viewHolder.nicknameView.setText("");
            viewHolder.officialTag.setVisibility(View.GONE);
            // Loading the default drawable through Picasso, rather than setting it directly, also
            // replaces any pending URL request Picasso holds for this recycled view.
            Picasso.get().load(R.drawable.ic_default_avatar).into(viewHolder.avatarView);
            viewHolder.contentLayout.setOnClickListener(null);
            viewHolder.deleteButton.setOnClickListener(null);
            return;
        }

        viewHolder.nicknameView.setText(friend.getUser().getNickname());
        // The badge is shown only for official accounts. Otherwise it is set to GONE, so a
        // recycled row does not keep it.
        viewHolder.officialTag.setVisibility(friend.getUser().isOfficial_account() ? View.VISIBLE : View.GONE);
        if (viewHolder.avatarView != null && friend.getUser().getAvatar() != null && friend.getUser().getAvatar().length() > 0)
            Picasso.get().load(friend.getUser().getAvatar()).resize(100, 100).centerCrop().into(viewHolder.avatarView);
        else
            Picasso.get().load(R.drawable.ic_default_avatar).into(viewHolder.avatarView);

        //item点击事件
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both handlers pass the position bound in this pass. The listener must be set
                // before rows are tapped.
                listener.onContactClick(position);
            }
        });

        //删除点击事件
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer, so an empty list still shows one row.
        return friends.size() + 1;
    }

    /**
     * Clears and refills the constructor's list in place instead of replacing the reference. A
     * null argument is ignored and leaves the current rows as they are.
     */
    public void setFriends(List<ASFriend> friends) {
        if (friends == null)
            return;

        this.friends.clear();
        this.friends.addAll(friends);
        notifyDataSetChanged();
    }

    /**
     * Removes the friend from the shared list and refreshes. The footer moves up one position
     * along with it.
     */
    public void removeItem(int position) {
        friends.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        private SwipeMenuLayout swipeLayout;
        private RelativeLayout contentLayout;
        private ImageView avatarView;
        private TextView nicknameView;
        private ImageView officialTag;
        private LinearLayout deleteButton;

        public ContactViewHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.item_contact_iv_avatar);
            nicknameView = itemView.findViewById(R.id.item_contact_tv_nickname);
            officialTag = itemView.findViewById(R.id.item_contact_tag_official);

            swipeLayout = itemView.findViewById(R.id.item_contact_layout_all);
            contentLayout = itemView.findViewById(R.id.item_contact_ll_item);
            deleteButton = itemView.findViewById(R.id.item_contact_ll_delete);
        }
    }

    public class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }

    // 邀请底部
    public class InviteFooterViewHolder extends RecyclerView.ViewHolder {
        private ContentLoadingProgressBar progressBar;
        private TextView loadedText;

        public InviteFooterViewHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.item_bill_pb_loading);
            loadedText = itemView.findViewById(R.id.item_bill_tv_loaded);
        }
    }

    //点击事件
    public void setOnContactActionListener(OnContactActionListener listener) {
        this.listener = listener;
    }

    public interface OnContactActionListener {
        void onContactClick(int position);

        void onDeleteClick(int position);
    }
}
