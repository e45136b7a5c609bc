package com.dranevan.assetandroid.activity.moments;

import com.dranevan.assetandroid.R;

/**
 * Uses the moment detail layout and leaves view setup and binding empty.
 */
public class MomentsDetailSummaryActivity extends MomentsDetailBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_moments_detail_image;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void bindDetail() {
    }

}
