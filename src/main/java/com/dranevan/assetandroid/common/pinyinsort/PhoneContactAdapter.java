/*
 * Binds a list of phone contacts to RecyclerView rows. Each row shows the index letter only above
 * the first contact of its letter, the avatar or a default picture, and an action button. The
 * button's label and enabled state follow the contact's register and friend flags. The button
 * reports the contact and its position to the InviteListener, and updateUser then replaces that
 * entry and redraws the row.
 */
package com.dranevan.assetandroid.common.pinyinsort;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.im.AsPhoneUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Phone contacts sorted by index letter; the letter shows above the first row of its group. The
 * row button invites an unregistered contact or asks a registered one for friendship.
 */
public class PhoneContactAdapter extends RecyclerView.Adapter<PhoneContactAdapter.ContactHolder> {

    private Context context;
    private ArrayList<AsPhoneUser> users = new ArrayList<>();
    private InviteListener inviteListener;

    public PhoneContactAdapter(Context context) {
        this.context = context;
    }

    public void setInviteListener(InviteListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    public void setUsers(ArrayList<AsPhoneUser> users) {
        // Does not notify the RecyclerView, so the caller must refresh it after setting a new
        // list.
        this.users = users;
    }

    public void updateUser(AsPhoneUser user, int pos) {
        users.set(pos, user);
        notifyItemChanged(pos);
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_phone_contact, parent, false);
        return new ContactHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, final int position) {
        final AsPhoneUser user = users.get(position);
        // The header rule assumes contacts with the same index are adjacent, as PinyinComparator
        // orders them. For example, indexes A, A, B show the letter on rows 0 and 2.
        boolean firstOfIndex = position == 0 || !TextUtils.equals(users.get(position - 1).getIndex(), user.getIndex());
        holder.indexText.setVisibility(firstOfIndex ? View.VISIBLE : View.GONE);
        holder.indexText.setText(user.getIndex());
        holder.nameText.setText(user.getName());
        holder.mobileText.setText(user.getMobile());
        if (!TextUtils.isEmpty(user.getAvatar())) {
            Picasso.get().load(user.getAvatar()).resize(100, 100).centerCrop().placeholder(R.drawable.ic_default_avatar).into(holder.avatarView);
        } else {
            // A recycled holder may still have a load running for an earlier contact; cancelling
            // it stops that avatar from replacing the default.
            Picasso.get().cancelRequest(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.ic_default_avatar);
        }

        String label;
        boolean actionable = false;
        // The register flag is checked before the friend flag, so only a registered contact
        // reaches the friend states. Only "invite" and "add" leave the button enabled.
        if (user.getRegisterflag() == AsPhoneUser.Flag.REGISTER_NOT) {
            label = "邀请";
            actionable = true;
        } else if (user.getRegisterflag() == AsPhoneUser.Flag.REGISTER_WAITING) {
            label = "已邀请";
        } else if (user.getIsfriendflag() == AsPhoneUser.Flag.ISFRIEND_NOT) {
            label = "添加";
            actionable = true;
        } else if (user.getIsfriendflag() == AsPhoneUser.Flag.ISFRIEND_WAITING) {
            label = context.getString(R.string.applied);
        } else {
            label = "已添加";
        }
        holder.actionButton.setText(label);
        // A disabled button gets no clicks, so the listener below fires only in the invite and add
        // states.
        holder.actionButton.setEnabled(actionable);
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inviteListener != null) {
                    inviteListener.onInvite(user, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list from setUsers shows no rows.
        return users == null ? 0 : users.size();
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        TextView indexText;
        ImageView avatarView;
        TextView nameText;
        TextView mobileText;
        TextView actionButton;

        ContactHolder(View itemView) {
            super(itemView);
            indexText = itemView.findViewById(R.id.item_phone_contact_tv_index);
            avatarView = itemView.findViewById(R.id.item_phone_contact_iv_avatar);
            nameText = itemView.findViewById(R.id.item_phone_contact_tv_name);
            mobileText = itemView.findViewById(R.id.item_phone_contact_tv_mobile);
            actionButton = itemView.findViewById(R.id.item_phone_contact_btn_action);
        }
    }

    public interface InviteListener {
        void onInvite(AsPhoneUser user, int pos);
    }
}
