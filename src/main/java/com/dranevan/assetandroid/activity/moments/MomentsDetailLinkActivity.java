/*
 * Adds a link preview, with favicon and title, to the text detail and opens the link when it is
 * tapped. openLink asks /common/url how to treat the URL: type 1 opens it in ASWebViewActivity,
 * and type 8 opens it there with the current user's uid appended. Any other type, or a failed
 * request, falls back to SampleWebActivity's link page.
 */
package com.dranevan.assetandroid.activity.moments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.common.ASWebViewActivity;
import com.dranevan.assetandroid.activity.common.SampleWebActivity;
import com.dranevan.assetandroid.bean.LinkInfo;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * 有链接的动态详情
 */
public class MomentsDetailLinkActivity extends MomentsDetailTextActivity {

    private LinearLayout linkLayout;
    private ImageView faviconView;
    private TextView titleView;

    private String linkUrl;

    /**
     * Both overloads send the same extras and request code, so the caller gets the extras from the
     * base returnResult.
     */
    public static void start(Activity activity, String momentId, String momentDetail) {
        Intent intent = new Intent(activity, MomentsDetailLinkActivity.class);
        intent.putExtra("MOMENT_ID", momentId);
        intent.putExtra("MOMENT_DETAIL", momentDetail);
        activity.startActivityForResult(intent, 601);
    }

    public static void start(Fragment fragment, String momentId, String momentDetail) {
        Intent intent = new Intent(fragment.getActivity(), MomentsDetailLinkActivity.class);
        intent.putExtra("MOMENT_ID", momentId);
        intent.putExtra("MOMENT_DETAIL", momentDetail);
        fragment.startActivityForResult(intent, 601);
    }


    @Override
    protected void initContentViews() {
        // super runs first, so the text views exist before the link views are looked up.
        super.initContentViews();
        linkLayout = (LinearLayout) findViewById(R.id.moments_content_link_ll);
        faviconView = findViewById(R.id.moments_content_link_iv);
        titleView = findViewById(R.id.moments_content_link_tv_title);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Registered after the base listeners, so the link row is added to them rather than
        // replacing them.
        linkLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super runs first so the back buttons keep working.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.moments_content_link_ll:
                // linkUrl is empty when the moment has no link URL or has not been bound yet. In
                // that case only the expired-link toast is shown.
                if (!TextUtils.isEmpty(linkUrl)) {
                    openLink(linkUrl, "详情", "详情", true, momentDetail.getLink());
                } else {
                    showShortToast(MomentsDetailLinkActivity.this, "链接已失效");
                }
                break;

        }
    }

    @Override
    public void bindDetail() {
        super.bindDetail();
        // The favicon loads only when a URL exists, and is scaled to 100 by 100 with a center
        // crop.
        if (!TextUtils.isEmpty(momentDetail.getLinkFavicon())) {
            if (faviconView != null) {
                Picasso.get().load(momentDetail.getLinkFavicon())
                        .resize(100, 100)
                        .centerCrop()
                        .into(faviconView);
            }
        }
        if (titleView != null) {
            titleView.setText(momentDetail.getLinkTitle());
        }
        // Stored so the click handler opens the URL from the most recent binding.
        linkUrl = momentDetail.getLinkUrl();
    }

    /**
     * 先向服务端查询链接类型,再决定用哪种页面打开
     */
    public void openLink(final String url, final String title, final String shareTitle, final boolean shareable, final LinkInfo linkInfo) {
        Map<String, String> params = new HashMap<>();
        if (url != null) {
            // The URL is encoded as a query value. A null URL sends no parameter at all.
            params.put("url", Uri.encode(url));
        }
        ApiClient.getInstance().request(HttpMothod.GET, ApiClient.buildQueryUrl("/common/url", params), null, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int code, int subCode, Map result) {
                openLinkWebPage(url, title, shareTitle, shareable, linkInfo);
            }

            @Override
            public void onSuccess(Map result) {
                // A response without "type" takes the fallback branch, as a failed request does.
                if (result.containsKey("type") && ((Integer) result.get("type")).intValue() == 1) {
                    openInAppWebView(url);
                } else if (result.containsKey("type") && ((Integer) result.get("type")).intValue() == 8) {
                    openWithUserId(url);
                } else {
                    openLinkWebPage(url, title, shareTitle, shareable, linkInfo);
                }
            }
        });
    }

    private void openLinkWebPage(String url, String title, String shareTitle, boolean shareable, LinkInfo linkInfo) {
        SampleWebActivity.openLinkWebPage(this, url, title, shareTitle, shareable, linkInfo);
    }

    private void openInAppWebView(String url) {
        Intent intent = new Intent(this, ASWebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    // 在链接后追加当前用户的uid
    private void openWithUserId(String url) {
        // Without user info nothing opens.
        if (UserSession.getInstance().getUserInfo() == null) {
            return;
        }
        String fullUrl = url + "&thirdUserId=" + UserSession.getInstance().getUserInfo().getUid();
        Intent intent = new Intent(this, ASWebViewActivity.class);
        intent.putExtra("url", fullUrl);
        intent.putExtra("title", url);
        startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.item_moments_content_link;
    }
}
