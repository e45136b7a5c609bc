/*
 * Shows the app's channel, version name and version code, and offers four actions: opening an
 * introduction page, the user agreement or the privacy policy in SampleWebActivity, and copying a
 * fixed name to the clipboard. Each row registers this activity as its click listener, and onClick
 * routes by id, passing any other id to the ToolbarActivity parent.
 */
package com.dranevan.assetandroid.activity.person;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.common.SampleWebActivity;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.util.DeviceInfo;

public class AboutUsActivity extends ToolbarActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initializeToolbar(R.id.tb_aboutUs, 0);

        String channelName = DeviceInfo.getChannelName(AboutUsActivity.this);
        String version = DeviceInfo.getVersionName(AboutUsActivity.this);
        String versionCode = String.valueOf(DeviceInfo.getVersionCode(AboutUsActivity.this));
        // Joins the three values as channel, a space, the version name and the code in
        // parentheses, e.g. channel store, version 1.2.0 and code 12 give store 1.2.0(12).
        String versionInfo = String.format("%s %s(%s)", channelName, version, versionCode);
        TextView tvAboutUsCurrentVersion = findViewById(R.id.tv_aboutUs_currentVersion);
        tvAboutUsCurrentVersion.setText(versionInfo);

        findViewById(R.id.ll_aboutUs_game).setOnClickListener(this);
        findViewById(R.id.tv_aboutUs_copy).setOnClickListener(this);
        findViewById(R.id.ll_aboutUs_userAgreement).setOnClickListener(this);
        findViewById(R.id.ll_aboutUs_privacy).setOnClickListener(this);
        super.initComonEventListener();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ll_aboutUs_game) {
            openIntroduction();
        } else if (viewId == R.id.tv_aboutUs_copy) {
            // The toast follows the copy, so it appears only after setPrimaryClip has returned.
            copyAppNameToClipboard();
            showShortToast(this, getResources().getString(R.string.copied));
        } else if (viewId == R.id.ll_aboutUs_userAgreement) {
            openUserAgreement();
        } else if (viewId == R.id.ll_aboutUs_privacy) {
            openPrivacyPolicy();
        } else {
            super.onClick(v);
        }
    }

    private void copyAppNameToClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the fixed text asset-club under a generic label, independent of the version
        // string shown on screen.
        ClipData clip = ClipData.newPlainText("Label", "asset-club");
        clipboardManager.setPrimaryClip(clip);
    }

    private void openIntroduction() {
        Intent introductionWebIntent = new Intent(this, SampleWebActivity.class);
        introductionWebIntent.putExtra("url", "https://mp.weixin.qq.com/s/f7EUGzXE-QTqKK6VENLicQ");
        introductionWebIntent.putExtra("title", getResources().getString(R.string.about_introduction_rules));
        // Only the introduction page sets titleback, using the about-us title as its back label;
        // the two agreement pages pass just url and title.
        introductionWebIntent.putExtra("titleback", getResources().getString(R.string.about_us));
        startActivity(introductionWebIntent);
    }

    private void openUserAgreement() {
        Intent introductionWebIntent = new Intent(this, SampleWebActivity.class);
        introductionWebIntent.putExtra("url", "https://www.app.example/user-agreement.html");
        introductionWebIntent.putExtra("title", getResources().getString(R.string.article_service_agreement));
        startActivity(introductionWebIntent);
    }

    private void openPrivacyPolicy() {
        Intent introductionWebIntent = new Intent(this, SampleWebActivity.class);
        introductionWebIntent.putExtra("url", "https://www.app.example/user_privacy_agreement.html");
        introductionWebIntent.putExtra("title", getResources().getString(R.string.article_privacy_policy));
        startActivity(introductionWebIntent);
    }


}
