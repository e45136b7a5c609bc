/*
 * Collapses or shows a message row. bind reads the visible flag and either restores wrap-content
 * height with full width, or sets both to zero and marks the content GONE, so that a hidden row
 * takes no space in the RecyclerView.
 */
package com.dranevan.assetandroid.im.ui.chat.message.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dranevan.assetandroid.im.bean.ASMessageInfo;

public class HiddenMessageHolder extends MessageHolder {
    /**
     * Defaults to false, so a holder bound without a call to setVisible is collapsed.
     */
    private boolean visible;

    public HiddenMessageHolder(View itemView) {
        super(itemView);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void bind(ASMessageInfo message, int position) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) contentView.getLayoutParams();
        if (visible) {
            params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            params.width = RecyclerView.LayoutParams.MATCH_PARENT;
            contentView.setVisibility(View.VISIBLE);
        } else {
            params.height = 0;
            params.width = 0;
            contentView.setVisibility(View.GONE);
        }
        contentView.setLayoutParams(params);
    }
}
