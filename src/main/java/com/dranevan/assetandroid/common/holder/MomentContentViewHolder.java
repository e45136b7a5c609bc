/*
 * Base class for moment rows. It binds the author, time, thumb-up count and comment count shared
 * by every moment kind, and leaves a content area to subclasses. The constructor looks up the
 * shared views and makes this holder their click listener. It then asks the subclass for a content
 * layout through getContentLayoutId, inflates it into the content container and calls
 * initContentViews. bind stores the bean and its id, fills the shared views and then calls
 * bindContent. A thumb tap sends a PUT to the server; on success it updates the bean, and updates
 * the icon and count if the holder still shows that bean.
 */
package com.dranevan.assetandroid.common.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.navigation.MomentsFragment;
import com.dranevan.assetandroid.bean.summary.RespSummeryListBean;
import com.dranevan.assetandroid.im.imutil.TimeFormatter;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.AnalyticsUtil;
import com.dranevan.assetandroid.util.DateUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public abstract class MomentContentViewHolder extends MomentViewHolder implements View.OnClickListener {

    protected RelativeLayout contentLayout;

    protected ImageView avatarView;
    protected TextView nicknameView;
    protected ImageView officialBadge;
    protected TextView timeView;

    protected ImageView thumbIcon;
    protected TextView thumbCount;
    protected TextView commentCount;

    protected LinearLayout contentContainer;

    /**
     * Set by bind and read by the click handlers and the thumb request, which rely on bind having
     * run first.
     */
    protected RespSummeryListBean bean;
    protected String momentId;
    private long authorUid;

    public MomentContentViewHolder(View itemView, Context context, MomentsFragment navigator) {
        super(itemView, context, navigator);
        contentLayout = view.findViewById(R.id.moments_item_content);

        avatarView = view.findViewById(R.id.moments_item_content_iv_avatar);
        nicknameView = view.findViewById(R.id.moments_item_content_tv_nickname);
        officialBadge = view.findViewById(R.id.moments_item_content_tag_official);
        timeView = view.findViewById(R.id.moments_item_content_tv_time);

        thumbIcon = view.findViewById(R.id.moments_item_content_iv_thumb);
        thumbCount = view.findViewById(R.id.moments_item_content_tv_thumbs);
        commentCount = view.findViewById(R.id.moments_item_content_tv_comments);

        contentContainer = view.findViewById(R.id.moments_item_content_ll_content);

        // The content layout is registered here but only subclass onClick overrides react to it;
        // the base onClick handles avatar, nickname and thumb taps.
        avatarView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        thumbIcon.setOnClickListener(this);
        contentLayout.setOnClickListener(this);

        // This runs inside the constructor, so the subclass overrides run before the subclass's
        // own field initializers and constructor body. A subclass field given an initializer would
        // overwrite what initContentViews stored in it.
        setupContent();
    }

    private void setupContent() {
        int layoutId = getContentLayoutId();
        // Zero means the subclass has no content area, so nothing is inflated and initContentViews
        // is skipped.
        if (layoutId == 0) {
            return;
        }
        inflateContent(layoutId);
    }

    private void inflateContent(int layoutId) {
        // Inflates only into an empty container, so existing children are kept. initContentViews
        // still runs so the subclass can look up its views.
        if (contentContainer.getChildCount() == 0) {
            View.inflate(view.getContext(), layoutId, contentContainer);
        }
        initContentViews();
    }

    /**
     * 获取内容区布局 id，返回 0 时不填充内容区
     *
     * @return 布局 id
     */
    public abstract int getContentLayoutId();


    /**
     * 初始化
     * 确保在这之前已存在view实例
     */
    public abstract void initContentViews();

    public void bind(RespSummeryListBean bean, final int position) {
        this.bean = bean;
        this.momentId = bean.getId();
        this.authorUid = bean.getAuthorUid();


        // avatar
        if (!TextUtils.isEmpty(bean.getAuthorAvatar()) && avatarView != null) {
            Picasso.get().load(bean.getAuthorAvatar()).resize(100, 100).centerCrop().into(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        }
        nicknameView.setText(bean.getAuthorNickname());

        officialBadge.setVisibility(bean.getAuthorIsOfficialAccount() ? View.VISIBLE : View.GONE);
        // The server's created_at text is parsed by DateUtil, then formatted for display by
        // TimeFormatter.
        timeView.setText(TimeFormatter.formatTime(DateUtil.parseDate(bean.getCreated_at())));

        // A count of 0 shows empty text rather than "0".
        if (0 != bean.getThumb_up_count())
            thumbCount.setText(String.valueOf(bean.getThumb_up_count()));
        else thumbCount.setText("");

        if (0 != bean.getComment_count())
            commentCount.setText(String.valueOf(bean.getComment_count()));
        else commentCount.setText("");

        if (bean.isThumb_up()) {
            thumbIcon.setImageResource(R.drawable.thumbup_sel);
        } else {
            thumbIcon.setImageResource(R.drawable.thumbup_nor);
        }

        // Runs last, so subclasses can rely on bean and momentId being set and the shared views
        // being filled.
        bindContent(bean, position);
    }

    public abstract void bindContent(RespSummeryListBean bean, int position);

    public void onClick(View v) {
        // Subclass overrides call this first and then handle their own ids, so avatar, nickname
        // and thumb taps behave the same for every moment kind.
        switch (v.getId()) {

            case R.id.moments_item_content_iv_avatar:
            case R.id.moments_item_content_tv_nickname:
                openAuthorProfile();
                break;
            case R.id.moments_item_content_iv_thumb:
                toggleThumbUp();
                break;
        }
    }

    // -----------------------------------------------------------------
    // Actions
    // -----------------------------------------------------------------

    private void openAuthorProfile() {
        // Without an Activity context the tap does nothing.
        if (!isActivityContext()) return;
        ((AppActivity) AppActivity.getContext()).js_notifyUserClickedOtherAvatar(context, authorUid, null);
    }

    /**
     * 顶
     */
    private void toggleThumbUp() {

        AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.Moment_thumb.toString());
        Map<String, Object> params = new HashMap<>();
        // Asks the server for the opposite of the bean's current state.
        params.put("thumb_up", !bean.isThumb_up());

        // Captured so the reply updates the bean that was tapped, even if the holder has since
        // been rebound to another bean.
        final RespSummeryListBean target = bean;
        ApiClient.getInstance().request(HttpMothod.PUT, String.format("/moments/%s/thumb-up", momentId), params, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map result) {
                // With a null result, neither the bean nor the views change.
                if (result == null) return;
                boolean thumb_up = (boolean) result.get("thumb_up");
                //更新Adapter中Bean的state
                //更新adapter 1.拿到bean, 设置值 2.拿到thumbCount, 更新数字
                int t = target.getThumb_up_count();
                // The count moves by one from the bean's local value, not from the server, e.g. 4
                // becomes 5 on thumb up and 3 on removal. It stays if the state did not change.
                int newT = target.isThumb_up() == thumb_up ? t : t + (thumb_up ? 1 : -1);
                target.setThumb_up(thumb_up);
                target.setThumb_up_count(newT);

                // If the holder now shows a different bean, its views are left alone; that bean's
                // own bind shows its state.
                if (bean != target) return;
                //更新图片和数字
                if (thumb_up) {
                    thumbIcon.setImageResource(R.drawable.thumbup_sel);
                } else {
                    thumbIcon.setImageResource(R.drawable.thumbup_nor);
                }

                if (0 == newT) thumbCount.setText("");
                else thumbCount.setText(String.valueOf(newT));


            }

            @Override
            public void onFailure(int httpCode, int bizCode, Map result) {
                // On failure the bean and views keep their old state, and a toast reports the
                // failed request.
                Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
            }

        });


    }
}
