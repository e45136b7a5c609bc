/*
 * Lists users in a RecyclerView, each row showing the avatar and nickname of the user held in a
 * ThumbUser. onCreateViewHolder and onBindViewHolder only delegate to inflateViewHolder and
 * bindUser. Tapping a row passes that user's uid to AppActivity's js_notifyUserClickedOtherAvatar.
 */
package com.dranevan.assetandroid.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.moment.ThumbUser;
import com.dranevan.assetandroid.bean.summary.EasyUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ThumbUserAdapter extends RecyclerView.Adapter {

    /**
     * This initial list is replaced by the constructor's list, which is kept by reference.
     */
    private ArrayList<ThumbUser> thumbUsers = new ArrayList<>();
    private Context context;

    /* 创建 ViewHolder */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /* ViewHolder 绑定 */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUser((ThumbUserViewHolder) holder, position);
    }

    /* 获取列表元素个数 */
    @Override
    public int getItemCount() {
        return thumbUsers.size();
    }


    public ThumbUserAdapter(Context context, ArrayList<ThumbUser> thumbUsers) {
        this.context = context;
        this.thumbUsers = thumbUsers;
    }

    // 创建 ViewHolder
    public ThumbUserViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumb_user, parent, false);
        return new ThumbUserViewHolder(v);
    }

    // view holder 绑定
    public void bindUser(ThumbUserViewHolder viewHolder, int position) {
        // 数据获取
        final EasyUser user = thumbUsers.get(position).getUser();
        // 数据绑定
        if (viewHolder.avatarView != null && user.getAvatar() != null && user.getAvatar().length() > 0) {
            // The avatar is fetched and scaled to 100 by 100 pixels, with the center cropped to
            // fill the square.
            Picasso.get().load(user.getAvatar()).resize(100, 100).centerCrop().into(viewHolder.avatarView);
        } else if (viewHolder.avatarView != null) {
            // Canceling first stops a load started for this recycled view's earlier user from
            // later replacing the default avatar.
            Picasso.get().cancelRequest(viewHolder.avatarView);
            viewHolder.avatarView.setImageResource(R.drawable.ic_default_avatar);
        }

        viewHolder.nameView.setText(user.getNickname());
        // The listener is set again on every bind because the recycled row may now show a
        // different user; the final user is captured for the click.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppActivity) AppActivity.getContext()).js_notifyUserClickedOtherAvatar(context, user.getUid(), null);
            }
        });
    }


    public class ThumbUserViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nameView;


        public ThumbUserViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.item_thumb_use_iv);
            nameView = (TextView) itemView.findViewById(R.id.item_thumb_use_tv_name);
        }
    }

}
