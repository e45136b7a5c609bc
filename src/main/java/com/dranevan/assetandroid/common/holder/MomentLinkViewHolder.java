/*
 * Moment row whose content is a link card with a favicon and a title. It extends
 * MomentMediaViewHolder, looking up the card views in initMediaViews after the superclass does and
 * filling them in bindContent. A tap on the row opens the link detail screen. A tap on the card
 * first asks the server's /common/url endpoint how to open the link. The answer decides between
 * ASWebViewActivity with the plain url, ASWebViewActivity with the user's id added, or a page
 * opened through SampleWebActivity.
 */
package com.dranevan.assetandroid.common.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.common.ASWebViewActivity;
import com.dranevan.assetandroid.activity.common.SampleWebActivity;
import com.dranevan.assetandroid.activity.moments.MomentsDetailLinkActivity;
import com.dranevan.assetandroid.activity.navigation.MomentsFragment;
import com.dranevan.assetandroid.bean.LinkInfo;
import com.dranevan.assetandroid.bean.summary.RespSummeryListBean;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class MomentLinkViewHolder extends MomentMediaViewHolder {

    private LinearLayout linkContainer;
    private ImageView faviconView;
    private TextView titleView;

    private String linkUrl;

    public MomentLinkViewHolder(View itemView, Context context, MomentsFragment navigator) {
        super(itemView, context, navigator);
    }

    @Override
    protected int getMediaLayoutId() {
        return R.layout.item_moments_content_link;
    }

    @Override
    public void bindContent(RespSummeryListBean bean, int position) {
        super.bindContent(bean, position);

        // favicon

        if (!TextUtils.isEmpty(bean.getLinkFavicon()) && faviconView != null) {

            Picasso.get().load(bean.getLinkFavicon()).resize(100, 100).centerCrop().into(faviconView);
        } else {
            // With no favicon url, the default link image is shown.
            faviconView.setImageResource(R.drawable.link_default);
        }

        if (titleView != null)
            titleView.setText(bean.getLinkTitle());
        // Kept for the card click, which reads it after bind.
        linkUrl = bean.getLinkUrl();
    }

    @Override
    protected void initMediaViews() {
        super.initMediaViews();
        linkContainer = view.findViewById(R.id.moments_content_link_ll);
        faviconView = view.findViewById(R.id.moments_content_link_iv);
        titleView = view.findViewById(R.id.moments_content_link_tv_title);

        // Makes this holder the card's listener, so card taps reach onClick below.
        linkContainer.setOnClickListener(this);
    }

    public void onClick(View v) {

        // The superclass handles the shared avatar, nickname and thumb taps first.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.moments_item_content:
            case R.id.moments_content_txt_rl:
            case R.id.moments_content_txt_tv_title:
                if (navigator != null) {
                    MomentsDetailLinkActivity.start(navigator, momentId, JSON.toJSONString(bean));
                } else if (isActivityContext()) {
                    MomentsDetailLinkActivity.start((Activity) context, momentId, JSON.toJSONString(bean));
                }

                break;
            case R.id.moments_content_link_ll:
                // The title "详情" and back text "返回" are used only if the server's answer leads to
                // the web page path.
                openLink(linkUrl, "详情", "返回", true, bean.getLink());
                break;
            default:

                break;
        }
    }

    /**
     * 打开链接
     */
    public void openLink(final String url, final String title, final String backText, final boolean showBackIcon, final LinkInfo link) {

        Map<String, String> params = new HashMap<>();
        // A null url sends no url parameter; otherwise Uri.encode percent-encodes it.
        if (null != url) {
            params.put("url", Uri.encode(url));
        }
        String requestUrl = ApiClient.buildQueryUrl("/common/url", params);
        ApiClient.getInstance().request(HttpMothod.GET, requestUrl, null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map result) {
                // The response's type picks the opener: 1 opens the plain web view, 8 the web view
                // with the user id, and any other or missing type the web page.
                if (result.containsKey("type") && ((int) result.get("type") == 1)) {
                    openWebView(url);
                } else if (result.containsKey("type") && ((int) result.get("type") == 8)) {
                    openWebViewWithUserId(url);
                } else {
                    openWebPage(url, title, backText, showBackIcon, link);
                }
            }

            @Override
            public void onFailure(int httpCode, int bizCode, Map result) {
                // A failed lookup still opens the link, through the web page path.
                openWebPage(url, title, backText, showBackIcon, link);
            }
        });
    }

    private void openWebPage(String url, String title, String backText, boolean showBackIcon, LinkInfo link) {

        // Used for unknown types and failed lookups; the title, back text, icon flag and link info
        // are passed through.
        SampleWebActivity.openLinkWebPage((Activity) context, url, title, backText, showBackIcon, link);
    }

    private void openWebView(String url) {
        Intent intent = new Intent((Activity) context, ASWebViewActivity.class);
        intent.putExtra("url", url);
        ((Activity) context).startActivity(intent);

    }

    private void openWebViewWithUserId(String url) {
        // With no user info in the session, nothing opens.
        if (UserSession.getInstance().getUserInfo() == null) {
            return;
        }

        // The id is joined with "&", so a uid of 42 adds "&thirdUserId=42" after the existing url.
        String fullUrl = url + "&thirdUserId=" + UserSession.getInstance().getUserInfo().getUid();

        Intent intent = new Intent((Activity) context, ASWebViewActivity.class);
        intent.putExtra("url", fullUrl);
        // The url without the id is passed as the title extra.
        intent.putExtra("title", url);
        ((Activity) context).startActivity(intent);

    }
}
