/*
 * Feeds a moments list into a RecyclerView as one header row, then one row per list item, then one
 * footer row. getItemViewType turns each position into a view type, and the holder factory in
 * MomentViewHolder builds the matching holder. onBindViewHolder then gives the header its avatar
 * and unread count, the footer its loading state, and each content holder its bean. The item list
 * is the caller's own list, kept by reference. The setters and prependItem each make their own
 * notify call after changing state.
 */
package com.dranevan.assetandroid.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dranevan.assetandroid.activity.navigation.MomentsFragment;
import com.dranevan.assetandroid.bean.summary.RespSummeryListBean;
import com.dranevan.assetandroid.common.holder.FooterViewHolder;
import com.dranevan.assetandroid.common.holder.MomentContentViewHolder;
import com.dranevan.assetandroid.common.holder.MomentHeaderViewHolder;
import com.dranevan.assetandroid.common.holder.MomentViewHolder;

import java.util.List;

public class MomentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //内容列表
    private List<RespSummeryListBean> items;
    //上下文
    private Context context;
    //宿主页面
    private MomentsFragment navigator;

    private String headerAvatarUrl;
    private int headerUnreadCount;
    // 1 正在加载, 2 加载完成, 3 没有更多数据
    private int footerState = 2;
    /**
     * While false, the header row is bound with zero height. setHeader sets it.
     */
    private boolean headerVisible = false;

    public MomentsAdapter(Context context, List<RespSummeryListBean> items, MomentsFragment navigator) {
        this.context = context;
        // Stored, not copied. Items the caller adds or removes show up after the next notify call,
        // and prependItem changes the caller's list.
        this.items = items;
        this.navigator = navigator;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Example with three items: the count is 5, position 0 is the header, position 4 is the
        // footer, and positions 1 to 3 read items 0 to 2.
        int COUNT = getItemCount();
        //0号header
        if (position == 0)
            type = 1;
        //最后尾部footer
        else if (position == COUNT - 1)
            type = 2;
        //内容根据type
        else {
            // Bean types 1, 2 and 3 map to view types 3, 4 and 5, which the factory builds as the
            // image, summary and link holders. Any other bean type leaves 0.
            switch (items.get(position - 1).getType()) {
                case 1:
                    type = 3;
                    break;
                case 2:
                    type = 4;
                    break;
                case 3:
                    type = 5;
                    break;
            }
        }
        return type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return MomentViewHolder.ViewHolderFactory.createHolder(context, parent, this, viewType, navigator);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so each cast below matches the holder the
        // factory built for that same type.
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                ((MomentHeaderViewHolder) holder).bind(headerVisible, headerAvatarUrl, headerUnreadCount);
                break;
            case 2:
                ((FooterViewHolder) holder).showState(footerState);
                break;
            case 3:
            case 4:
            case 5:
                // Minus one skips the header row.
                RespSummeryListBean item = items.get(position - 1);
                ((MomentContentViewHolder) holder).bind(item, position);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // header, footer
        return items.size() + 2;
    }

    public void setFooterState(int state) {
        footerState = state;
        // Rebinds every row, not only the footer.
        notifyDataSetChanged();
    }

    /**
     * The header shows while there are unread notices, with the newest sender's avatar.
     */
    public void setHeader(String avatarUrl, int unreadCount) {
        headerAvatarUrl = avatarUrl;
        headerUnreadCount = unreadCount;
        headerVisible = unreadCount > 0;
        // Only position 0 is rebound, since the header always sits there.
        notifyItemChanged(0);
    }

    public void prependItem(RespSummeryListBean item) {
        // List index 0 is adapter position 1, just below the header; the full refresh shifts every
        // later row.
        items.add(0, item);
        notifyDataSetChanged();
    }

}
