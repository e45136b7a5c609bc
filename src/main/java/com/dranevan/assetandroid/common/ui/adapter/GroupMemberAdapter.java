/*
 * Shows group members as a grid of cells, each with an avatar, an optional level and a nickname,
 * and can add one trailing action cell when more members exist than are shown. setMembers replaces
 * the list, trims it to a fixed size and records whether more exist. getItemCount and
 * bindMemberViewHolder read that flag to decide whether the last position is the action cell or a
 * member. Clicks pass only the bound position to the listener, and the caller resolves members
 * through getMemberUid.
 */
package com.dranevan.assetandroid.common.ui.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.customview.RoundImageView2;
import com.dranevan.assetandroid.common.ui.customview.autofit.AutofitTextView;
import com.dranevan.assetandroid.im.bean.GroupMember;
import com.dranevan.assetandroid.util.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GroupMemberAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<GroupMember> members = new ArrayList<>();
    /**
     * When true, getItemCount reports one extra position past the last member, and that position
     * is drawn as the action cell.
     */
    private boolean hasMore;
    /**
     * Stays false until the first setMembers call; before that the action cell is drawn without
     * its image.
     */
    private boolean loaded = false;
    private OnMemberClickListener listener;

    public GroupMemberAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // For example, 9 members with hasMore true gives 10 positions, and position 9 is the
        // action cell.
        if (hasMore) {
            return members.size() + 1;
        } else {
            return members.size();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMemberViewHolder((MemberViewHolder) holder, position);
    }

    /**
     * Valid only for member positions; the trailing action cell has no entry in members.
     */
    public long getMemberUid(int position) {
        return members.get(position).getUid();
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Appends without trimming and leaves hasMore unchanged, unlike setMembers.
     */
    public void appendMembers(ArrayList<GroupMember> members) {
        this.members.addAll(members);
        notifyDataSetChanged();
    }

    /**
     * Edits the passed list in place and then keeps that same list as the adapter's data.
     */
    public void setMembers(ArrayList<GroupMember> members, boolean hasMore) {
        loaded = true;

        this.hasMore = hasMore;
        if (this.hasMore) {
            // Worked cases: with hasMore, 10 items become 9, and 11 items lose indexes 10 and 9 to
            // become 9 (the 10-item check fails on 11, so only the second check runs); without
            // hasMore, 11 items become 10, so the grid never shows more than 10 cells.
            if (members.size() == 10) {
                members.remove(9);
            }
            if (members.size() == 11) {
                members.remove(10);
                members.remove(9);
            }
        } else {
            if (members.size() == 11) {
                members.remove(10);
            }
        }

        this.members = members;
        notifyDataSetChanged();
    }

    public MemberViewHolder createMemberViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group_member, parent, false);
        return new MemberViewHolder(view);
    }

    public void bindMemberViewHolder(MemberViewHolder holder, final int position) {
        // Only the first cell gets the border overlay; holders are recycled, so the other cells
        // must hide it explicitly.
        if (position == 0) {
            holder.borderView.setVisibility(View.VISIBLE);
        } else {
            holder.borderView.setVisibility(View.GONE);
        }

        // 末尾额外的操作项
        if (hasMore && getItemCount() > 1 && position == getItemCount() - 1) {
            // Cancels any avatar load still pending from this holder's earlier member, so it
            // cannot land on the action cell later.
            Picasso.get().cancelRequest(holder.avatarView);
            // A count of 2 means one member plus the action cell, and in that case the cell stays
            // blank instead of showing the subtract image.
            if (!loaded || getItemCount() == 2) {
                holder.avatarView.setVisibility(View.GONE);
            } else {
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.avatarView.setImageResource(R.drawable.group_subtract);
            }
            holder.levelView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
        } else {
            GroupMember member = members.get(position);
            holder.nameView.setVisibility(View.VISIBLE);
            if (holder.avatarView != null) {
                holder.avatarView.setVisibility(View.VISIBLE);
            }

            if (holder.avatarView != null && member.getAvatar()!=null && member.getAvatar().length() > 0) {
                Picasso.get().load(member.getAvatar()).resize(100, 100).centerCrop().placeholder((R.drawable.ic_default_avatar)).into(holder.avatarView);
            } else if (holder.avatarView != null) {
                Picasso.get().cancelRequest(holder.avatarView);
                holder.avatarView.setImageDrawable(context.getDrawable(R.drawable.ic_default_avatar));
            }

            // A missing level and the literal "0.0" are both treated as having no level, so the
            // badge is hidden.
            if (TextUtils.isEmpty(member.getAsset_level()) || TextUtils.equals(member.getAsset_level(), "0.0")) {
                holder.levelView.setVisibility(View.GONE);
            } else {
                holder.levelView.setVisibility(View.VISIBLE);
                holder.levelView.setText(member.getAsset_level());
            }

            holder.nameView.setText(member.getNickname());
        }


        // The position captured at bind time is passed on; for the action cell it equals
        // members.size().
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMemberClick(position);
                }
            }
        });
    }

    public void setOnMemberClickListener(OnMemberClickListener listener) {
        this.listener = listener;
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView2 avatarView;
        private ImageView borderView;
        private TextView levelView;
        private AutofitTextView nameView;

        public MemberViewHolder(View itemView) {
            super(itemView);

            avatarView = (RoundImageView2) itemView.findViewById(R.id.item_group_member_iv);
            borderView = (ImageView) itemView.findViewById(R.id.item_group_member_iv_border);
            levelView = (TextView) itemView.findViewById(R.id.item_group_member_tv_level);
            nameView = (AutofitTextView) itemView.findViewById(R.id.item_group_member_tv_name);

            // Each cell is a square one fifth of the screen width minus a 16dp margin. For
            // example, on a 1080px screen where 16dp is 48px, that gives 216 - 48 = 168px for the
            // avatar, the border and the name width.
            int itemWidth = DisplayUtil.getScreenWidth(itemView.getContext()) / 5;
            int extraMargin = DisplayUtil.dpToPx(itemView.getContext(), 16);
            int width = itemWidth - extraMargin;
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, width);
            borderView.setLayoutParams(params);
            params = new ConstraintLayout.LayoutParams(width, width);
            avatarView.setLayoutParams(params);
            ViewGroup.LayoutParams params2 = nameView.getLayoutParams();
            params2.width = width;
            nameView.setLayoutParams(params2);
        }
    }

    public interface OnMemberClickListener {
        void onMemberClick(int position);
    }
}
