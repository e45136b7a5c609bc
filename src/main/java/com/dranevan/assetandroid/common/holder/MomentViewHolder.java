/*
 * Base class for every moments row holder. It keeps the row view, the context and the hosting
 * fragment; header and footer pass null for the fragment. Its factory maps the adapter's view
 * types to layouts and holders: 1 is the header, 2 the footer, and 3, 4 and 5 the image, summary
 * and link holders. Those three share one row layout and differ only in the content they inflate
 * into it.
 */
package com.dranevan.assetandroid.common.holder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.navigation.MomentsFragment;

public abstract class MomentViewHolder extends RecyclerView.ViewHolder {

    /**
     * The same object as itemView, under the name subclasses use for view lookups.
     */
    protected View view;
    protected Context context;
    /**
     * Null for the header and footer; content holders check it before starting screens through it.
     */
    protected MomentsFragment navigator;

    public MomentViewHolder(View itemView, Context context, MomentsFragment navigator) {
        super(itemView);
        this.view = itemView;
        this.context = context;
        this.navigator = navigator;
    }

    public boolean isActivityContext() {
        // Checked before several actions cast the context to Activity or start screens from it.
        return context != null && context instanceof Activity;
    }

    /**
     * View Holder 的工厂方法
     */
    public static class ViewHolderFactory {
        public static RecyclerView.ViewHolder createHolder(Context context, ViewGroup viewGroup, RecyclerView.Adapter adapter, int viewType, MomentsFragment navigator) {
            MomentViewHolder holder = null;
            View view = null;
            // Rows are inflated with attachToRoot false, so RecyclerView attaches each row itself.
            LayoutInflater inflater = LayoutInflater.from(context);

            switch (viewType) {
                case 1:
                    view = inflater.inflate(R.layout.item_moments_header, viewGroup, false);
                    holder = new MomentHeaderViewHolder(view, context);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.item_summary_record_foot, viewGroup, false);
                    holder = new FooterViewHolder(view, context);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.item_moments_content, viewGroup, false);
                    holder = new MomentImageViewHolder(view, context, navigator);
                    break;
                case 4:
                    view = inflater.inflate(R.layout.item_moments_content, viewGroup, false);
                    holder = new MomentSummaryViewHolder(view, context, navigator);
                    break;
                case 5:
                    view = inflater.inflate(R.layout.item_moments_content, viewGroup, false);
                    holder = new MomentLinkViewHolder(view, context, navigator);
                    break;
                default:
                    view = inflater.inflate(R.layout.item_moments_header, viewGroup, false);
                    holder = new FooterViewHolder(view, context);
                    break;
            }

            return holder;
        }
    }
}
