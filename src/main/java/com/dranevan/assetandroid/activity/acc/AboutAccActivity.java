/*
 * Shows a static page with a background image loaded by Picasso and a close icon that finishes the
 * activity.
 */
package com.dranevan.assetandroid.activity.acc;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.squareup.picasso.Picasso;

public class AboutAccActivity extends ToolbarActivity{

    private ImageView mIvBackground;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_acc);

        initializeToolbar(R.id.tb_me_acc_role, 0);
        setFullScreenWithToolbar();

        mIvBackground = (ImageView) findViewById(R.id.iv_me_acc_role);

        // Passing this compiles because the base activity is the click listener; the event arrives
        // in onClick below.
        findViewById(R.id.tb_iv_close).setOnClickListener(this);

        // Load image
        Picasso.get()
             .load(R.mipmap.bg_acc_regular) .into(mIvBackground);
    }

    @Override
    public void onClick(View v) {

        // The base handler runs first. Only the close icon is handled here; other ids fall through
        // the switch with no effect.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tb_iv_close:
                finish();
                break;
        }
    }
}
