/*
 * Drives a checkbox list for picking contacts in one of five modes fixed at construction. Two
 * modes pick friends by user id, one picks friends as objects, one picks group members by IM id
 * and one picks conversations. The mode decides which source list is counted and bound, and which
 * selection list a row's check state is read from and written to. A row tap only reports its
 * position through OnItemCheckedListener. Selection changes only when toggleSelection is called,
 * which flips membership and redraws that row.
 */
package com.dranevan.assetandroid.common.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.im.SelectContactActivity;
import com.dranevan.assetandroid.bean.ASFriend;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.im.bean.ASConversationInfo;
import com.dranevan.assetandroid.im.bean.GroupMember;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChooseContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    // 1、2：按用户ID选择好友；3：选择群成员；4：按好友对象选择；5：选择会话
    private int mode;
    /**
     * The source lists start empty and are only cleared and refilled, never reassigned, so they
     * are never null here.
     */
    private List<ASFriend> friends = new ArrayList<>();
    private List<GroupMember> groupMembers = new ArrayList<>();
    private ArrayList<ASConversationInfo> conversations = new ArrayList<>();
    private ChooseContactAdapter.OnItemCheckedListener listener;

    // 根据ID选中多用户
    private ArrayList<Long> selectedUserIds = new ArrayList<>();
    // 根据IMID选中多用户
    private ArrayList<String> selectedImIds = new ArrayList<>();
    // 根据好友选中多用户
    private ArrayList<ASFriend> selectedFriends = new ArrayList<>();
    // 根据选中好友组
    private ArrayList<ASConversationInfo> selectedConversations = new ArrayList<>();


    public ChooseContactAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * Returns the adapter's own list rather than a copy, so toggles made after this call show up
     * in it.
     */
    public ArrayList<Long> getSelectedUserIds() {
        return selectedUserIds;
    }

    public ArrayList<ASFriend> getSelectedFriends() {
        return selectedFriends;
    }

    public ArrayList<String> getSelectedImIds() {
        return selectedImIds;
    }

    public ArrayList<ASConversationInfo> getSelectedConversations() {
        return selectedConversations;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_contact_list, parent, false);
        ChooseContactViewHolder viewHolder = new ChooseContactViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ChooseContactViewHolder viewHolder = (ChooseContactViewHolder) holder;

        // CREATE, ADD and SHARE all bind from friends. They differ only in which selection list
        // decides the checkbox.
        if (mode == SelectContactActivity.SELECT_CONTACT_CREATE ||
                mode == SelectContactActivity.SELECT_CONTACT_ADD ||
                mode == SelectContactActivity.SELECT_CONTACT_SHARE) {

            // A friend without a user clears the row and its click handler, then returns.
            final ASUserInfo user = friends.get(position).getUser();
            if (user == null) {
                viewHolder.checkBox.setChecked(false);
                viewHolder.nicknameView.setText(null);
                viewHolder.rootLayout.setOnClickListener(null);
                return;
            }

            boolean isChecked = false;

            if (mode == SelectContactActivity.SELECT_CONTACT_CREATE ||
                    mode == SelectContactActivity.SELECT_CONTACT_ADD) {
                isChecked = selectedUserIds.contains(user.getUid());
            } else if (mode == SelectContactActivity.SELECT_CONTACT_SHARE) {
                // SHARE mode matches by the friend object through contains, which relies on
                // ASFriend's equals. Whether new instances from setFriends still match earlier
                // picks depends on how that equals is defined.
                isChecked = selectedFriends.contains(friends.get(position));
            }
            viewHolder.checkBox.setChecked(isChecked);

            viewHolder.nicknameView.setText(user.getNickname());
            // The avatar loads only for a non-empty URL. Otherwise the default avatar is shown.
            if (viewHolder.avatarView != null && user.getAvatar() != null && user.getAvatar().length() > 0)
                Picasso.get().load(user.getAvatar()).resize(100, 100).centerCrop().into(viewHolder.avatarView);
            else if (viewHolder.avatarView != null) {
                // Cancelling first stops a still-pending load for the row's previous occupant from
                // replacing the default avatar after the view is recycled.
                Picasso.get().cancelRequest(viewHolder.avatarView);
                viewHolder.avatarView.setImageResource(R.drawable.ic_default_avatar);
            }
        } else if (mode == SelectContactActivity.SELECT_CONTACT_REMOVE) {
            final GroupMember member = groupMembers.get(position);
            if (member == null)
                return;

            // Members are matched by their IM id string, so two entries with equal ids count as
            // one selection.
            boolean checked = selectedImIds.contains(member.getIm_id());

            viewHolder.checkBox.setChecked(checked);
            viewHolder.nicknameView.setText(member.getNickname());
            if (viewHolder.avatarView != null && member.getAvatar() != null && member.getAvatar().length() > 0)
                Picasso.get().load(member.getAvatar()).resize(100, 100).centerCrop().into(viewHolder.avatarView);
            else if (viewHolder.avatarView != null) {
                Picasso.get().cancelRequest(viewHolder.avatarView);
                viewHolder.avatarView.setImageResource(R.drawable.ic_default_avatar);
            }

        } else if (mode == SelectContactActivity.SELECT_CONTACT_MESSAGE) {
            // 选中好友组
            final ASConversationInfo conversation = conversations.get(position);

            if (conversation == null)
                return;

            // 判断是否选中
            boolean checked = selectedConversations.contains(conversation);

            viewHolder.checkBox.setChecked(checked);

            viewHolder.nicknameView.setText(conversation.getTitle());

            if (viewHolder.avatarView != null && conversation.getIconUrl() != null && conversation.getIconUrl().length() > 0) {
                Picasso.get().load(conversation.getIconUrl()).resize(100, 100).centerCrop().into(viewHolder.avatarView);
            } else if (viewHolder.avatarView != null) {
                Picasso.get().cancelRequest(viewHolder.avatarView);
                viewHolder.avatarView.setImageResource(R.drawable.ic_default_avatar);
            }

        }

        // 点击事件
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only forwards the bound position and leaves every selection list unchanged. The
                // listener must be set before rows are tapped.
                listener.onItemChecked(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Modes other than the five handled here give an empty list.
        int count = 0;
        if (mode == SelectContactActivity.SELECT_CONTACT_CREATE ||
                mode == SelectContactActivity.SELECT_CONTACT_ADD ||
                mode == SelectContactActivity.SELECT_CONTACT_SHARE) {
            return friends != null ? friends.size() : count;
        } else if (mode == SelectContactActivity.SELECT_CONTACT_REMOVE) {
            return groupMembers != null ? groupMembers.size() : count;
        } else if (mode == SelectContactActivity.SELECT_CONTACT_MESSAGE) {
            return conversations != null ? conversations.size() : count;
        } else {
            return 0;
        }
    }

    public void setFriends(List<ASFriend> friends) {
        if (friends == null)
            return;

        this.friends.clear();
        this.friends.addAll(friends);

        notifyDataSetChanged();
    }

    /**
     * Unlike setFriends and setConversations, this appends. Repeated calls add up members, and
     * duplicates from the caller are kept.
     */
    public void addGroupMembers(List<GroupMember> members) {
        if (members == null)
            return;

        groupMembers.addAll(members);
        notifyDataSetChanged();
    }

    public void setConversations(List<ASConversationInfo> conversations) {
        if (conversations == null)
            return;

        this.conversations.clear();
        this.conversations.addAll(conversations);
        notifyDataSetChanged();
    }

    /**
     * Flips the tapped row's membership in the selection list for the current mode. For example,
     * in CREATE mode a friend with uid 42 who is not selected gets added, and a second call for
     * the same position removes 42. SHARE toggles the friend object, REMOVE the member's IM id and
     * MESSAGE the conversation object.
     */
    public void toggleSelection(int position) {
        if (mode == SelectContactActivity.SELECT_CONTACT_CREATE ||
                mode == SelectContactActivity.SELECT_CONTACT_ADD ||
                mode == SelectContactActivity.SELECT_CONTACT_SHARE) {
            ASFriend friend = friends.get(position);

            if (mode == SelectContactActivity.SELECT_CONTACT_CREATE ||
                    mode == SelectContactActivity.SELECT_CONTACT_ADD) {
                long uid = friend.getUser().getUid();

                if (selectedUserIds.contains(uid)) {
                    // Long.valueOf makes this the remove(Object) overload, which removes the id by
                    // value rather than an element by index.
                    selectedUserIds.remove(Long.valueOf(uid));
                } else {
                    selectedUserIds.add(Long.valueOf(uid));
                }
            } else if (mode == SelectContactActivity.SELECT_CONTACT_SHARE) {
                if (selectedFriends.contains(friend)) {
                    selectedFriends.remove(friend);
                } else {
                    selectedFriends.add(friend);
                }
            }

        } else if (mode == SelectContactActivity.SELECT_CONTACT_REMOVE) {
            GroupMember member = groupMembers.get(position);
            String im_id = member.getIm_id();

            if (selectedImIds.contains(im_id)) {
                selectedImIds.remove(im_id);
            } else {
                selectedImIds.add(im_id);
            }

        } else if (mode == SelectContactActivity.SELECT_CONTACT_MESSAGE) {
            ASConversationInfo conversation = conversations.get(position);
            if (selectedConversations.contains(conversation)) {
                selectedConversations.remove(conversation);
            } else {
                selectedConversations.add(conversation);
            }
        }

        // Re-binds only this row, and that bind rereads the selection list to set the checkbox.
        notifyItemChanged(position);
    }

    public class ChooseContactViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private CheckBox checkBox;
        private ImageView avatarView;
        private TextView nicknameView;

        public ChooseContactViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_choose_contact_item);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_choose_contact_checkBox);
            avatarView = (ImageView) itemView.findViewById(R.id.item_choose_contact_iv_avatar);
            nicknameView = (TextView) itemView.findViewById(R.id.item_choose_contact_tv_nickname);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is a single view type.
        return 0;
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }

    public interface OnItemCheckedListener {
        void onItemChecked(int position);
    }
}
