/*
 * Footer row under the moments list. It shows a spinner while loading, nothing once a page has
 * loaded, and a no-more-data label at the end. MomentsAdapter calls showState with its footer
 * state each time it binds this row.
 */
package com.dranevan.assetandroid.common.holder;

import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.TextView;

import com.dranevan.assetandroid.R;

public class FooterViewHolder extends MomentViewHolder {

    private ContentLoadingProgressBar loadingBar;
    private TextView loadedLabel;

    public FooterViewHolder(View itemView, Context context) {
        // No navigator is passed, since the footer opens no screen.
        super(itemView, context, null);
        loadingBar = itemView.findViewById(R.id.item_bill_pb_loading);
        loadedLabel = itemView.findViewById(R.id.item_bill_tv_loaded);
    }

    public void showState(int state) {
        // Any other state value leaves both views as they were.
        switch (state) {
            case 1: // 正在加载
                loadingBar.setVisibility(View.VISIBLE);
                loadedLabel.setVisibility(View.GONE);
                break;
            case 2: // 加载完成
                loadingBar.setVisibility(View.GONE);
                loadedLabel.setVisibility(View.GONE);
                break;
            case 3: //没有更多数据
                loadingBar.setVisibility(View.GONE);
                loadedLabel.setVisibility(View.VISIBLE);
                break;
        }
    }
}
