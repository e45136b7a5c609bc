/*
 * Lists invited people in a numbered list, showing each one's avatar, nickname and a check or
 * uncheck icon. setInvitees copies the given models into the adapter's own list. Binding then
 * draws one row per model using the shared InviteViewHolder layout.
 */
package com.dranevan.assetandroid.common.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.ASInvitationPeopleModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class InviteFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public class InviteViewHolder extends RecyclerView.ViewHolder {
        private TextView indexView;
        private ImageView avatarView;
        private TextView nicknameView;
        private ImageView acceptView; //接受状态
        private ImageView loginView; //登录APP状态


        public InviteViewHolder(View itemView) {
            super(itemView);

            indexView = (TextView) itemView.findViewById(R.id.item_invitefriend_cell_index);
            avatarView = (ImageView) itemView.findViewById(R.id.item_invitefriend_cell_avatar);
            nicknameView = (TextView) itemView.findViewById(R.id.item_invitefriend_cell_nickname);
            acceptView = (ImageView) itemView.findViewById(R.id.item_invitefriend_cell_accept);
            loginView = (ImageView) itemView.findViewById(R.id.item_invitefriend_cell_applogin);
        }
    }

    private Context context;
    private ArrayList<ASInvitationPeopleModel> invitees;

    public InviteFriendAdapter(Context context) {
        this.context = context;
        this.invitees = new ArrayList<>();
    }

    public void setInvitees(ArrayList<ASInvitationPeopleModel> invitees) {
        // A null list is ignored and keeps the current rows; any other list replaces the contents,
        // so the caller's list is not kept.
        if (invitees == null) return;
        this.invitees.clear();
        this.invitees.addAll(invitees);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 3 marks the position just past the last invitee; every row inside the list is type
        // 1.
        if (position == invitees.size()) {
            return 3;
        }
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_invitefriend_list, parent, false);
            return new InviteViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            ASInvitationPeopleModel model = this.invitees.get(position);
            bindInviteViewHolder((InviteViewHolder) holder, model, position);
        }
    }

    /**
     * Counts only the invitees, so positions run from 0 to size - 1.
     */
    @Override
    public int getItemCount() {
        return invitees.size();
    }

    private void bindInviteViewHolder(final InviteViewHolder holder, ASInvitationPeopleModel model, int position) {

        // Row numbers are 1-based: position 0 shows "1". Locale.US keeps the digits ASCII whatever
        // the device locale.
        holder.indexView.setText(String.format(Locale.US, "%d", position+1));
        holder.nicknameView.setText(model.getNickname());

        // Non-empty avatar URLs are cropped to 100x100; a null or empty URL falls back to the
        // bundled default avatar.
        if (holder.avatarView != null && model.getAvatar()!=null && model.getAvatar().length() > 0) {
            Picasso.get().load(model.getAvatar()).resize(100, 100).centerCrop().into(holder.avatarView);
        } else {
            Picasso.get().load(R.drawable.ic_default_avatar).into(holder.avatarView);
        }

        // The invite-state flag drives the icon in loginView; that same view is updated on every
        // bind, so recycled rows never keep a stale icon.
        if (model.isInvite_state()) {
            holder.loginView.setImageResource(R.mipmap.ic_invitedtable_check);
        } else {
            holder.loginView.setImageResource(R.mipmap.ic_invitedtable_uncheck);
        }
    }


}
