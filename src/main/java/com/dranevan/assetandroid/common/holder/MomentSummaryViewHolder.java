/*
 * Moment row whose content is a summary card with a small cover and a title. It supplies its own
 * content layout and views to MomentContentViewHolder and stores the summary id on bind. A tap on
 * the row opens SummaryDetail2Activity for a result, passing the summary id and the moment id.
 */
package com.dranevan.assetandroid.common.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.navigation.MomentsFragment;
import com.dranevan.assetandroid.activity.summary.SummaryDetail2Activity;
import com.dranevan.assetandroid.bean.summary.RespSummeryListBean;
import com.squareup.picasso.Picasso;

public class MomentSummaryViewHolder extends MomentContentViewHolder {

    private ImageView coverView;
    private TextView titleView;

    private String summaryId;


    public MomentSummaryViewHolder(View itemView, Context context, MomentsFragment navigator) {
        super(itemView, context, navigator);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.item_moments_content_summary;
    }

    @Override
    public void initContentViews() {
        coverView = view.findViewById(R.id.moments_content_summary_iv);
        titleView = view.findViewById(R.id.moments_content_summary_tv_title);
    }

    @Override
    public void bindContent(RespSummeryListBean bean, int position) {
        // The summary id is kept for the click handler. The cover falls back to the default image
        // when its url is empty.
        this.summaryId = bean.getSummaryId();
        //封面
        if (!TextUtils.isEmpty(bean.getSummaryCoverUrlSmall()) && coverView != null) {

            Picasso.get().load(bean.getSummaryCoverUrlSmall()).resize(100, 100).centerCrop().into(coverView);
        } else {
            coverView.setImageResource(R.drawable.cover);
        }
        titleView.setText(bean.getSummaryTitle());
    }


    public void onClick(View v) {

        // Shared avatar, nickname and thumb taps are handled first.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.moments_item_content_ll_content:
            case R.id.moments_item_content:
                openSummaryDetail();
                break;
        }
    }

    private void openSummaryDetail() {
        // An Activity context is required even when the fragment would start the screen.
        if (!isActivityContext()) return;
        Intent intent = new Intent(context, SummaryDetail2Activity.class);
        intent.putExtra("SUMMARY_ID", summaryId);
        intent.putExtra("MOMENT_ID", momentId);
        // Request code 601 is used in both cases. The screen starts through the fragment when
        // there is one, otherwise through the Activity.
        if (navigator != null) {
            navigator.startActivityForResult(intent, 601);
        } else {
            ((Activity) context).startActivityForResult(intent, 601);
        }
    }
}
