/*
 * Shows an invite-friends reward screen. It fetches three things in parallel: reward tiers with
 * counts, the paged list of invited friends, and a WeChat share link. Each result fills its own
 * views. The bonus response is kept in a field so later reward taps and the auto-scroll can read
 * it. The WeChat link must arrive before the invite button opens the share dialog. The link's icon
 * is loaded into a bitmap that becomes the share thumbnail, and a bundled logo is used until it
 * loads. An animated swipe hint over the reward strip runs until the strip is first scrolled.
 */
package com.dranevan.assetandroid.activity.person;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.ASInvitationBonusModel;
import com.dranevan.assetandroid.bean.ASInvitationBonusRspModel;
import com.dranevan.assetandroid.bean.ASInvitationPeopleModel;
import com.dranevan.assetandroid.bean.ASNetworkRespModel;
import com.dranevan.assetandroid.bean.im.InviteWechatLink;
import com.dranevan.assetandroid.common.ui.adapter.InviteFriendAdapter;
import com.dranevan.assetandroid.common.ui.adapter.InviteRewardAdapter;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.customview.RoundImageView2;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.ApiConstants;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.AnalyticsUtil;
import com.dranevan.assetandroid.wxapi.WxShareHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请好友奖励界面
 */

public class InviteFriendBonusActivity extends ToolbarActivity{
    private TextView coinLabel;
    private RoundImageView2 rewardImage;
    private ImageView rewardTypeIcon;
    private TextView nextRewardText;
    private RecyclerView rewardRecycler;
    private ImageView slideGestureIcon;
    private ImageButton inviteButton;
    private TextView friendCoinLabel;
    private RecyclerView friendRecycler;
    private ImageView emptyRecordView;
    private InviteRewardAdapter rewardAdapter;
    private InviteFriendAdapter friendAdapter;

    /**
     * One-based page index for the invitee list; loadInvitedFriends increments it before
     * requesting each further page.
     */
    private int pageNumber = 1;
    private int pageSize = 20;
    /**
     * Null until the bonus request succeeds; showRewardDetail and scrollToCurrentReward return or
     * skip work while it is null.
     */
    private ASInvitationBonusRspModel bonusResponse;

    /**
     * Accumulates invitees across every loaded page; the adapter is always handed this whole list,
     * not just the latest page.
     */
    private ArrayList<ASInvitationPeopleModel> invitedPeople = new ArrayList<>();
    /**
     * Recreated on each invite tap; onClick dismisses whichever instance was shown last.
     */
    private Dialog shareDialog;

    private InviteWechatLink wechatLink;
    private Bitmap logoBitmap;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so an unreferenced
     * one could be collected before the bitmap arrives.
     */
    private Target logoTarget;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend_bonus);
        initializeToolbar(R.id.tb_invite_friends_bonus, 0);
        setFullScreenWithToolbar();
        initComonEventListener();

        coinLabel = (TextView) findViewById(R.id.invitefriend_coin_label);
        rewardImage = (RoundImageView2)findViewById(R.id.invitefriend_reward_iv);
        rewardTypeIcon = (ImageView) findViewById(R.id.invitefriend_reward_type_iv);
        nextRewardText = (TextView) findViewById(R.id.invitefriend_next_reward_tv);
        rewardRecycler = (RecyclerView) findViewById(R.id.invite_reward_recyclerview);
        slideGestureIcon = (ImageView) findViewById(R.id.invite_slide_gesture_iv);
        inviteButton = (ImageButton) findViewById(R.id.invitefriend_invitebutton);
        friendCoinLabel = (TextView) findViewById(R.id.invite_friendget_coin_label);
        friendRecycler = (RecyclerView) findViewById(R.id.invitefriend_recyclerView);
        emptyRecordView = (ImageView) findViewById(R.id.invitefriend_noinviterecord);

        // The activity is the click listener; onClick dispatches on view id for both this button
        // and the share dialog's views.
        inviteButton.setOnClickListener(this);

        // Adapters are attached before any request starts, so the response callbacks always find
        // them in place.
        setupRewardList();
        setupFriendList();

        loadBonusInfo();
        loadInvitedFriends();
        loadWechatLink();

        // Starts the swipe-hint animation 300 ms after creation; it repeats until hideSlideGesture
        // clears it.
        new Handler().postDelayed(() -> startSlideAnimation(),300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WeChat share API that WxShareHelper holds for this activity.
        WxShareHelper.releaseShareApi(this);
    }

    private void setupRewardList() {
        rewardAdapter = new InviteRewardAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rewardRecycler.setLayoutManager(layoutManager);
        rewardRecycler.setAdapter(rewardAdapter);
        // With nested scrolling off, this strip and the friend list scroll inside the outer layout
        // instead of competing with it.
        rewardRecycler.setNestedScrollingEnabled(false);

        rewardAdapter.setOnItemClickListener(new InviteRewardAdapter.OnRewardClickListener() {
            @Override
            public void onItemClick(int position) {
                showRewardDetail(position);
            }
        });
    }

    private void setupFriendList() {
        friendAdapter = new InviteFriendAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        friendRecycler.setLayoutManager(layoutManager);
        friendRecycler.setAdapter(friendAdapter);
        friendRecycler.setNestedScrollingEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invitefriend_invitebutton:
                onInviteClicked();
                break;

            // The session view shares with scene 0 and the timeline view with scene 1; both close
            // the dialog before sharing.
            case R.id.dlg_iv_sceneSession:
                shareDialog.dismiss();
                shareToPlatform(0);
                break;

            case R.id.dlg_iv_sceneTimeline:
                shareDialog.dismiss();
                shareToPlatform(1);
                break;

            case R.id.dialog_tv_cancel:
                shareDialog.dismiss();
                break;
        }

        // Runs for every id after the activity's own cases, so ids handled by ToolbarActivity
        // still reach it.
        super.onClick(v);
    }

    /**
     * Shows how many more invitees are needed for the tapped tier. Taps that arrive before the
     * bonus data loads, or that fall past the end of the list, are ignored.
     */
    private void showRewardDetail(int position) {
        if ( bonusResponse == null ||
                bonusResponse.getBouns() == null ||
                bonusResponse.getBouns().size() <= position) {
            return;
        }

        ASInvitationBonusModel reward = bonusResponse.getBouns().get(position);
        if ( reward == null ) {
            return;
        }

        // Example: a tier at level 10 with count 7 gives 3 remaining. A result of 0 or less makes
        // showNextReward show the generic prompt instead.
        int remainNumber = reward.getLevel() - bonusResponse.getCount();
        showNextReward(reward, remainNumber);
    }

    private void onInviteClicked() {
        // Until loadWechatLink succeeds there is nothing to share, so a toast replaces the dialog.
        if ( wechatLink == null ) {
            Toast.makeText(this, "未获取到微信链接数据,请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }

        showShareDialog();
    }

    private void shareToPlatform(int scene) {
        // Uses the downloaded link icon when onBitmapLoaded has delivered it; otherwise it decodes
        // the bundled large logo as the thumbnail.
        Bitmap bitmap = logoBitmap;
        if ( bitmap == null ) {
            bitmap= BitmapFactory.decodeResource(getResources(), R.mipmap.ic_big_logo, null);
        }

        shareLink(scene, wechatLink, bitmap);
    }

    private void applyBonusResponse(ASInvitationBonusRspModel rsp) {
        bonusResponse = rsp;

        showInviterAward(rsp.getInviter_award());
        showInviteeAward(rsp.getInvitee_award());
        setRewardList(rsp.getBouns());
        showNextReward(rsp.getNext_bonus(), rsp.getNext_number());

        // The 800 ms delay gives the adapter time to lay out the new rewards before
        // scrollToCurrentReward jumps within them.
        new Handler().postDelayed(() -> scrollToCurrentReward(), 800);
    }

    private void showInviterAward(int inviterAward) {
        // Html.fromHtml renders the award number and coin unit in bold red.
        String str = "每邀请一个好友，额外奖励<b><font color=\"#cd2b1a\">" + inviterAward + "金币</font></b>";
        coinLabel.setText(Html.fromHtml(str));
    }

    private void showInviteeAward(int inviteeAward) {
        String str = "好友得<b><font color=\"#d32e07\">" + inviteeAward + "金币</font></b>";
        friendCoinLabel.setText(Html.fromHtml(str));
    }

    /**
     * Shared by the initial bonus load and reward taps. A null tier or a non-positive remaining
     * count clears both images and shows the fallback text.
     */
    private void showNextReward(ASInvitationBonusModel reward, int remainNumber) {
        if ( reward == null || remainNumber <= 0) {
            rewardImage.setImageDrawable(null);
            rewardTypeIcon.setImageDrawable(null);
            nextRewardText.setText("继续邀请得金币");
            return;
        }

        try {
            Picasso.get().load(reward.getImage_name())
                    .into(rewardImage);

            Picasso.get().load(reward.getImage_icon())
                    .into(rewardTypeIcon);
        }
        catch (IllegalArgumentException ex) {
            rewardImage.setImageDrawable(null);
            rewardTypeIcon.setImageDrawable(null);
        }

        String remainLabel = "距离解锁<b><font color=\"#af0909\">" + reward.getName() +
                "</font></b><br>还有<b><font color=\"#b00808\">" + remainNumber +
                "</font></b>人";
        nextRewardText.setText(Html.fromHtml(remainLabel));
    }

    private void setRewardList(List<ASInvitationBonusModel> rewards) {
        // Casts the list parsed from the response to ArrayList, the type the adapter's setter
        // takes.
        rewardAdapter.setRewards((ArrayList<ASInvitationBonusModel>) rewards);
    }

    private void refreshFriendList() {
        // Passes the accumulated list, so each page's callback redraws all invitees seen so far.
        friendAdapter.setInvitees(invitedPeople);

        if ( invitedPeople.size() == 0 ) {
            emptyRecordView.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the placeholder's layout space.
            emptyRecordView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks the first reward whose state is 2; if none matches, it picks the last reward. Example:
     * states [1, 1, 2, 0] give position 2, and [1, 1, 1] give position 2, the last index.
     */
    private void scrollToCurrentReward() {
        int position = -1;
        if ( bonusResponse != null && bonusResponse.getBouns() != null &&
                bonusResponse.getBouns().size() > 0) {
           for (int i = 0; i < bonusResponse.getBouns().size(); i++) {
               ASInvitationBonusModel reward = bonusResponse.getBouns().get(i);
               if ( reward.getState() == 2 ) {
                   position = i;
                   break;
               }
           }

           if ( position < 0 ) {
               position = bonusResponse.getBouns().size() - 1;
           }
        }

        // Position 0 and the no-data value -1 both leave the strip at its start.
        if ( position > 0 ) {
            rewardRecycler.scrollToPosition(position);
        }

        // The listener is attached 300 ms after the scroll request, which places it after the jump
        // issued above.
        new Handler().postDelayed(() -> addScrollListener(), 300);
    }

    private void addScrollListener() {
        rewardRecycler.clearOnScrollListeners();
        // The first scroll change reported for the strip hides the swipe hint.
        rewardRecycler.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY);
        });
    }

    private void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        hideSlideGesture();
        // clearOnScrollListeners empties RecyclerView's OnScrollListener list; it is not the
        // View-level listener set in addScrollListener.
        rewardRecycler.clearOnScrollListeners();
    }

    private void startSlideAnimation() {
        // Slides the hint 200 px to the right of its position and back, with no vertical movement,
        // over 1500 ms each way, forever.
        TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 200, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translate.setDuration(1500);
        translate.setRepeatCount(Animation.INFINITE);
        translate.setRepeatMode(Animation.REVERSE);

        slideGestureIcon.startAnimation(translate);
    }

    private void hideSlideGesture() {
        if ( slideGestureIcon != null ) {
            slideGestureIcon.clearAnimation();
            // GONE removes the hint from layout once the user has scrolled.
            slideGestureIcon.setVisibility(View.GONE);
        }
    }

    private void loadBonusInfo() {
        ApiClient.getInstance().enqueue(1,
                "/invitation/invite/bonus/v1", null,null, new ApiClient.ResponseCallback() {
                    @Override
                    public void onFailure(int networkStatus, int statusCode, String msg) {
                        showShortToast(InviteFriendBonusActivity.this, "获取邀请奖励失败");
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            // The body is an envelope whose data field is parsed a second time
                            // into the bonus model. A null envelope or a null data field leaves
                            // the screen unchanged.
                            ASNetworkRespModel commonRespInfo  = JSONObject.parseObject(result,
                                    ASNetworkRespModel.class);
                            if (commonRespInfo != null && commonRespInfo.getData() != null) {
                                ASInvitationBonusRspModel rsp =
                                        JSONObject.parseObject(commonRespInfo.getData(),
                                                ASInvitationBonusRspModel.class);

                                applyBonusResponse(rsp);
                            }
                        }
                    }
                });
    }

    private void loadInvitedFriends() {
        Map<String, String> params = new HashMap<>();
        // Requests one page of pageSize (20) invitees using the current pageNumber.
        params.put("page", Integer.toString(pageNumber));
        params.put("per_page", Integer.toString(pageSize));
        String url = ApiClient.buildQueryUrl("/invitation/list", params);

        ApiClient.getInstance().enqueue(1,
                url, null,null, new ApiClient.ResponseCallback() {

                    @Override
                    public void onFailure(int networkStatus, int statusCode, String msg) {
                        showShortToast(InviteFriendBonusActivity.this, "获取已邀请好友列表失败");
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            //使用fastjson转换json
                            JSONObject joMessageTop = JSONObject.parseObject(result);
                            JSONArray jaMessage = joMessageTop.getJSONArray("data");

                            ArrayList<ASInvitationPeopleModel> invitees = new ArrayList<>();
                            for (int i = 0; i < jaMessage.size(); ++ i) {
                                JSONObject objMesAttrInfo = jaMessage.getJSONObject(i);
                                ASInvitationPeopleModel invitee = JSON.toJavaObject(objMesAttrInfo, ASInvitationPeopleModel.class);
                                invitees.add(invitee);
                            }

                            // count is the server's total number of invitees, read as 0 when
                            // absent.
                            int totalCount = joMessageTop.getIntValue("count");
                            invitedPeople.addAll(invitees);
                            refreshFriendList();

                            // 还有未加载的数据时继续请求下一页
                            if (totalCount > invitedPeople.size() && invitees.size() >= pageSize) {
                                pageNumber++;
                                // The next request is posted to the main looper instead of being
                                // enqueued from inside this callback.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadInvitedFriends();
                                    }
                                });
                            }
                        }
                    }
                });
    }

    private void loadWechatLink() {
        ApiClient.getInstance().request(HttpMothod.GET,
                "/invitation/sign-up/wechat", null, new ApiClient.JsonCallback() {
                    @Override
                    public void onFailure(int networkStatus, int statusCode, Map resultMap) {
                        showShortToast(InviteFriendBonusActivity.this, "请求异常");
                    }

                    @Override
                    public void onSuccess(Map resultMap) {
                        // Serializes the callback map back to JSON so fastjson can bind it to
                        // InviteWechatLink.
                        String strResult = JSON.toJSONString(resultMap);
                        wechatLink = JSON.parseObject(strResult, InviteWechatLink.class);

                        // Starts fetching the link icon as soon as the link is known, so the
                        // bitmap is usually ready by the time the user shares.
                        loadLinkIcon(wechatLink);
                    }
                });
    }

    private void loadLinkIcon(InviteWechatLink link) {
        // Without an icon URL, logoBitmap stays null and shareToPlatform falls back to the bundled
        // logo.
        if ( link == null || link.getIcon() == null) {
            return;
        }

        logoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Failures and placeholders are ignored; only a successful load replaces the
                // fallback.
                logoBitmap = bitmap;
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }
        };
        Picasso.get().load(link.getIcon()).into(logoTarget);
    }

    private void shareLink(int scene, InviteWechatLink link, Bitmap bitmap) {
        if ( link == null || link.getUrl() == null) {
            return;
        }

        Uri.Builder builder = Uri.parse(link.getUrl()).buildUpon();
        // The linkid query parameter is appended only when ApiConstants.EMPTY is non-null and
        // non-empty; otherwise the server URL is shared unchanged.
        if ( ApiConstants.EMPTY != null && !ApiConstants.EMPTY.isEmpty()) {
            builder.appendQueryParameter("linkid", ApiConstants.EMPTY);
        }

        // Completion is reported and the share click is tracked only when shareWebLink returns
        // true.
        if ( WxShareHelper.shareWebLink(this, scene, builder.toString(),
                link.getTitle(), link.getContent(), bitmap)) {
            WxShareHelper.reportShareComplete();
            AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.Mine_InviteFriend_share.toString());
        }
    }

    private void showShareDialog() {
        shareDialog = new Dialog(this, R.style.BottomDialog);
        // Inflated with a null parent; its size comes from setDialogWidthMathParent and the bottom
        // gravity set below.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_share2, null);
        shareDialog.setContentView(contentView);

        contentView.findViewById(R.id.dlg_iv_sceneSession).setOnClickListener(this);
        contentView.findViewById(R.id.dlg_iv_sceneTimeline).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_tv_cancel).setOnClickListener(this);

        shareDialog.setCanceledOnTouchOutside(true); // 外部点击取消
        shareDialog.getWindow().setGravity(Gravity.BOTTOM); // 设置靠底部
        shareDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        setDialogWidthMathParent(shareDialog);
        shareDialog.show();
    }

}
