/*
 * Builds the text-plus-media body of a moment item. initContentViews finds the text views,
 * inflates the subclass's media layout into the media container, and only then calls
 * initMediaViews. bindContent fills in the text part only.
 */
package com.dranevan.assetandroid.common.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.navigation.MomentsFragment;
import com.dranevan.assetandroid.bean.summary.RespSummeryListBean;

/**
 * 文字 + 媒体(图片或链接)的动态内容。子类给出媒体布局并在 initMediaViews 中取控件。
 */
public abstract class MomentMediaViewHolder extends MomentContentViewHolder {

    // Set from the base constructor (initContentViews), so no initialisers here.
    protected RelativeLayout textLayout;
    protected TextView textView;

    public MomentMediaViewHolder(View itemView, Context context, MomentsFragment navigator) {
        super(itemView, context, navigator);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.item_moments_content_media;
    }

    @Override
    public void initContentViews() {
        textLayout = view.findViewById(R.id.moments_content_txt_rl);
        textView = view.findViewById(R.id.moments_content_txt_tv_title);
        // Both views send their clicks to this holder's own onClick, so a tap on the text or on
        // its frame is handled in one place.
        textLayout.setOnClickListener(this);
        textView.setOnClickListener(this);
        ViewGroup mediaContainer = view.findViewById(R.id.moments_content_media);
        // Inflation must come first, because initMediaViews finds its views inside this container.
        View.inflate(view.getContext(), getMediaLayoutId(), mediaContainer);
        initMediaViews();
    }

    protected abstract int getMediaLayoutId();

    /**
     * Runs from within the base constructor, before subclass field initialisers; a subclass field
     * with an initialiser would overwrite what this method sets.
     */
    protected void initMediaViews() {
    }

    @Override
    public void bindContent(RespSummeryListBean bean, int position) {
        // Null or empty text hides the whole text frame, so a media-only moment shows no blank
        // gap.
        textLayout.setVisibility(TextUtils.isEmpty(bean.getText()) ? View.GONE : View.VISIBLE);
        textView.setText(bean.getText());
    }
}
