package com.dranevan.assetandroid.activity.moments;

/**
 * Uses layout id 0 and leaves view setup and binding empty.
 */
public class MomentsDetailSummaryActivity extends MomentsDetailBaseActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void bindDetail() {
    }

}
