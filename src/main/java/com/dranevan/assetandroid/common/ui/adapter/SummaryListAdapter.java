/*
 * Binds a user's moments to a RecyclerView: one row per list entry plus a final footer row whose
 * loading state comes from footerState. Each row shows time, text, an optional thumbnail, thumb-up
 * and comment counts, and a delete button only when isSelf, with clicks passed to the
 * ItemActionListener. The list reference is kept, not copied, so addItem, updateItem and
 * removeItem change the caller's list too.
 */
package com.dranevan.assetandroid.common.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.summary.RespSummeryListBean;
import com.dranevan.assetandroid.common.holder.FooterViewHolder;
import com.dranevan.assetandroid.util.DateUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 某个用户的动态列表，末尾一行是加载状态。自己的页面每行有删除按钮。
 */
public class SummaryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private Context context;
    private List<RespSummeryListBean> items;
    private boolean isSelf;
    // 1 正在加载, 2 加载完成, 3 没有更多数据
    private int footerState = 2;
    private ItemActionListener listener;

    public SummaryListAdapter(Context context, List<RespSummeryListBean> items, boolean isSelf) {
        this.context = context;
        this.items = items;
        this.isSelf = isSelf;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index items.size(), one past the last entry; with an empty list
        // position 0 is the footer.
        return position == items.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(inflater.inflate(R.layout.item_summary_record_foot, parent, false), context);
        }
        return new ItemViewHolder(inflater.inflate(R.layout.item_summary_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).showState(footerState);
            return;
        }
        final ItemViewHolder h = (ItemViewHolder) holder;
        final RespSummeryListBean bean = items.get(position);
        h.timeView.setText(DateUtil.formatTime(bean.getCreated_at()));
        String image;
        // Type 2 shows the summary title and cover, type 3 the text or, when that is empty, the
        // link title with the link favicon; any other type shows the text with its first photo, if
        // it has any.
        if (bean.getType() == 2) {
            h.textView.setText(bean.getSummaryTitle());
            image = bean.getSummaryCoverUrl();
        } else if (bean.getType() == 3) {
            h.textView.setText(TextUtils.isEmpty(bean.getText()) ? bean.getLinkTitle() : bean.getText());
            image = bean.getLinkFavicon();
        } else {
            h.textView.setText(bean.getText());
            image = bean.getPhotosSize() > 0 ? bean.getPhotoUrl().get(0) : null;
        }
        // Holders are reused, so the image must be hidden explicitly or a row without a picture
        // would keep the previous row's visibility.
        if (TextUtils.isEmpty(image)) {
            h.imageView.setVisibility(View.GONE);
        } else {
            h.imageView.setVisibility(View.VISIBLE);
            // Loaded as a 100 by 100 pixel thumbnail, cropped to fill.
            Picasso.get().load(image).resize(100, 100).centerCrop().into(h.imageView);
        }
        h.thumbsView.setText(String.valueOf(bean.getThumb_up_count()));
        h.commentsView.setText(String.valueOf(bean.getComment_count()));
        h.deleteView.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(bean.getId(), bean.getType(), bean.getSummaryId(), bean.getSummaryCoverUrl());
                }
            }
        });
        h.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, not at bind time, so it stays right
                    // after rows above were inserted or removed; RecyclerView gives NO_POSITION
                    // (-1) while a layout is pending.
                    listener.onDeleteClick(h.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer row.
        return items.size() + 1;
    }

    public void setFooterState(int state) {
        footerState = state;
        // notifyDataSetChanged rebinds every row, not only the footer.
        notifyDataSetChanged();
    }

    /**
     * A new item goes to the top of the caller's list.
     */
    public void addItem(RespSummeryListBean item) {
        // Inserting at index 0 shifts every position by one, which is why the whole set is
        // refreshed.
        items.add(0, item);
        notifyDataSetChanged();
    }

    public void updateItem(RespSummeryListBean item, int position) {
        items.set(position, item);
        // Only this row is rebound; position must be a list index, never the footer's.
        notifyItemChanged(position);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public interface ItemActionListener {
        void onItemClick(String momentId, int momentType, String summaryId, String summaryCoverUrl);

        void onDeleteClick(int position);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private ImageView imageView;
        private TextView textView;
        private TextView thumbsView;
        private TextView commentsView;
        private TextView deleteView;

        ItemViewHolder(View view) {
            super(view);
            timeView = view.findViewById(R.id.item_summary_list_tv_time);
            imageView = view.findViewById(R.id.item_summary_list_iv);
            textView = view.findViewById(R.id.item_summary_list_tv_text);
            thumbsView = view.findViewById(R.id.item_summary_list_tv_thumbs);
            commentsView = view.findViewById(R.id.item_summary_list_tv_comments);
            deleteView = view.findViewById(R.id.item_summary_list_tv_delete);
        }
    }
}
