/*
 * Shows a chat group's profile and lets the user join (free or paid), share, quit, or, as owner,
 * edit the notice and name and set a joining fee. onCreate reads the group and inviter ids, then
 * loadData starts independent requests: the fee limit (which chains to the user's application
 * status), the user's own IM receive option plus the IM notice and name, and the server group
 * detail, which in turn loads the first page of members. Responses may arrive in any order, so
 * they share state in fields (groupInfo, inGroup, applicationStatus, isOwner, feeLimit) and each
 * handler re-renders the views it affects. updateJoinButton returns early until groupInfo exists,
 * and updateMemberCount is only reached once it does. Clicks from the screen and from the share
 * and quit dialogs go through one onClick, and child screens report back through request codes in
 * onActivityResult.
 */
package com.dranevan.assetandroid.activity.im;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.AppState;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.common.AccPayActivity;
import com.dranevan.assetandroid.activity.common.PaymentSettingActivity;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.bean.CommonFeeLimit;
import com.dranevan.assetandroid.common.ui.adapter.GroupMemberAdapter;
import com.dranevan.assetandroid.common.ui.customview.RoundImageView2;
import com.dranevan.assetandroid.im.bean.ApplicationStatus;
import com.dranevan.assetandroid.im.bean.GroupApplicationResp;
import com.dranevan.assetandroid.im.bean.GroupInfo;
import com.dranevan.assetandroid.im.bean.GroupMember;
import com.dranevan.assetandroid.im.imutil.ImLog;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends AccPayActivity, whose inherited wallet, fetchWallet, showPayDialog, showConfirmDialog
 * and setDialogWidthMathParent back the pay-to-join and dialog paths; the activity is also the
 * click listener for its own views and for the share and quit dialogs.
 */
public class GroupProfileActivity extends AccPayActivity implements View.OnClickListener {
    private GroupMemberAdapter memberAdapter;
    private String groupId;
    /**
     * Inviter uid from the launching intent, 0 when the extra is absent; sent unchanged as
     * invitor_id in join requests.
     */
    private long invitorId;

    /**
     * Server-side group record (level, price, admin, member count); null until loadGroupDetail
     * succeeds, so renderers that read it either return early or run only after that.
     */
    private GroupInfo groupInfo;
    private boolean inGroup = false;
    private boolean isOwner = false;
    /**
     * Stays -1 until the status request reports an application; 0 marks a pending application,
     * which turns the join button into a waiting label and makes handleAddClick ignore taps.
     */
    private int applicationStatus = -1;
    private CommonFeeLimit feeLimit;
    private ASUserInfo currentUser;
    /**
     * Keeps the first successful receive-option change silent; that change is expected to come
     * from loadSelfInfo setting the switch in code.
     */
    private boolean isFirstNoticeToggle = true;

    /**
     * IM SDK view of the group, used for the notice and name text and handed to the edit screens;
     * null until loadGroupInfo returns.
     */
    private TIMGroupDetailInfo groupDetailInfo;

    private TextView groupLevelValueText;
    private RelativeLayout groupLevelTipsLayout;
    private RecyclerView memberRecyclerView;
    private LinearLayout groupMemberCountLayout;
    private TextView memberCountText;
    private TextView noticeValueText;
    private TextView groupNameValueText;
    private RoundImageView2 adminAvatarImage;
    private Switch groupNoticeSwitch;
    private LinearLayout noticeLayout;
    private LinearLayout groupNameLayout;
    private LinearLayout groupAdminLayout;
    private LinearLayout groupNoticeSwitchLayout;
    private ConstraintLayout openFeeLayout;
    private ImageView recommendImage;
    private TextView groupFeeHintText;
    private Button openGroupFeeButton;
    private LinearLayout groupFeeLayout;
    private TextView accAmountText;
    private ImageView noticeArrow;
    private ImageView groupNameArrow;

    private LinearLayout addLayout;
    private ImageView addAccImage;
    private TextView addGroupText;

    /**
     * Recomputed in updateJoinButton on each render for a non-member; handleAddClick reads it to
     * choose between paying and a free application.
     */
    private boolean needsPayment = false;

    /**
     * Each dialog is rebuilt when shown; the fields let onClick dismiss the current instance.
     */
    private Dialog shareDialog;
    private Dialog quitDialog;
    private Dialog levelTipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so it is already in place at that
        // point.
        setContentView(R.layout.activity_group_profile);
        super.onCreate(savedInstanceState);

        groupId = getIntent().getStringExtra("group_id");
        invitorId = getIntent().getLongExtra("invitor_id", 0);

        initViews();
        // Views must be bound before loadData, since every response handler writes to them.
        loadData();
    }

    private void initViews() {
        findViewById(R.id.tb_tv_back1).setOnClickListener(this);
        findViewById(R.id.tb_tv_back2).setOnClickListener(this);
        findViewById(R.id.group_profile_tb_more).setOnClickListener(this);
        addLayout = findViewById(R.id.group_profile_ll_add);
        addAccImage = findViewById(R.id.group_profile_iv_add_acc);
        addGroupText = findViewById(R.id.group_profile_tv_add_group);
        groupLevelValueText = findViewById(R.id.group_profile_tv_group_level_value);
        groupLevelTipsLayout = findViewById(R.id.group_profile_ll_group_level_tips);
        memberRecyclerView = findViewById(R.id.group_profile_rv_member);
        groupMemberCountLayout = findViewById(R.id.group_profile_group_member_count);
        memberCountText = findViewById(R.id.group_profile_tv_member_count);
        noticeValueText = findViewById(R.id.group_profile_tv_notice_value);
        groupNameValueText = findViewById(R.id.group_profile_tv_group_name_value);
        noticeArrow = findViewById(R.id.group_profile_tv_notice_arrow);
        groupNameArrow = findViewById(R.id.group_profile_tv_group_name_arrow);
        adminAvatarImage = findViewById(R.id.group_profile_group_iv_admin);
        groupNoticeSwitch = findViewById(R.id.group_profile_switch_group_notice);
        noticeLayout = findViewById(R.id.group_profile_notice);
        groupNameLayout = findViewById(R.id.group_profile_group_name);
        groupAdminLayout = findViewById(R.id.group_profile_group_admin);
        groupNoticeSwitchLayout = findViewById(R.id.group_profile_group_notice_switch);
        openFeeLayout = findViewById(R.id.group_profile_cl_open_fee);
        recommendImage = findViewById(R.id.group_profile_iv_recommend);
        groupFeeHintText = findViewById(R.id.group_profile_tv_group_fee_hint);
        openGroupFeeButton = findViewById(R.id.group_profile_btn_open_group_fee);
        groupFeeLayout = findViewById(R.id.group_profile_ll_group_fee);
        accAmountText = findViewById(R.id.group_profile_tv_acc_amount);

        addLayout.setOnClickListener(this);
        groupLevelTipsLayout.setOnClickListener(this);
        groupMemberCountLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        groupNameLayout.setOnClickListener(this);
        groupAdminLayout.setOnClickListener(this);
        groupFeeLayout.setOnClickListener(this);
        openGroupFeeButton.setOnClickListener(this);

        // Five member cells per row.
        memberRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        memberAdapter = new GroupMemberAdapter(this);
        memberRecyclerView.setAdapter(memberAdapter);
        memberAdapter.setOnMemberClickListener(new GroupMemberAdapter.OnMemberClickListener() {
            @Override
            public void onMemberClick(int position) {
                // For an owner, the adapter's last cell is treated as the invite entry once there
                // is more than one item; every other cell opens that member's profile. Example:
                // with 6 items, position 5 opens the contact picker and positions 0 to 4 open
                // profiles.
                if (isOwner && memberAdapter.getItemCount() > 1 && position == memberAdapter.getItemCount() - 1) {
                    openInviteSelect();
                } else {
                    openUserProfile(memberAdapter.getMemberUid(position));
                }

            }

        });

        // Fires on user taps and also on setChecked from applySelfInfo when the state actually
        // changes, so each change is pushed to the IM server.
        groupNoticeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setMessageNotify(true);
                } else {
                    setMessageNotify(false);
                }
            }
        });
    }

    private void setMessageNotify(final boolean enabled) {
        // Targets the current user's own membership in this group by their IM id.
        TIMGroupManager.ModifyMemberInfoParam param = new TIMGroupManager.ModifyMemberInfoParam(groupId, UserSession.getInstance().getUserInfo().getIm_id());
        if (enabled) {
            param.setReceiveMessageOpt(TIMGroupReceiveMessageOpt.ReceiveAndNotify);
        } else {
            param.setReceiveMessageOpt(TIMGroupReceiveMessageOpt.ReceiveNotNotify);
        }

        TIMGroupManager.getInstance().modifyMemberInfo(param, new TIMCallBack() {
            @Override
            public void onSuccess() {
                if (enabled) {
                    // Only calls after the first success show a toast; the flag is cleared only on
                    // success.
                    if (!isFirstNoticeToggle) {
                        ImLog.show("已开启消息通知");
                    }
                    isFirstNoticeToggle = false;
                } else {
                    if (!isFirstNoticeToggle) {
                        ImLog.show("已关闭消息通知");
                    }
                    isFirstNoticeToggle = false;
                }
            }

            // Failures are ignored: the switch keeps its new position and isFirstNoticeToggle is
            // not cleared.
            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    /**
     * Starts three requests without waiting; their callbacks may finish in any order.
     */
    private void loadData() {
        loadFeeLimit();
        loadSelfInfo();
        loadGroupDetail();

    }

    private void loadSelfInfo() {
        // Fetches the IM group notice and name alongside the user's own receive option.
        loadGroupInfo();
        TIMGroupManager.getInstance().getSelfInfo(groupId, new TIMValueCallBack<TIMGroupSelfInfo>() {
            @Override
            public void onSuccess(TIMGroupSelfInfo info) {
                applySelfInfo(info);
            }

            @Override
            public void onError(int code, String desc) {

            }

            public void applySelfInfo(TIMGroupSelfInfo info) {
                // Checked only for ReceiveAndNotify; any other option leaves the switch off. If
                // the value differs from the current switch state, the listener runs
                // setMessageNotify, and that first change is the one isFirstNoticeToggle keeps
                // silent.
                if (info.getRecvOpt() == TIMGroupReceiveMessageOpt.ReceiveAndNotify ) {
                    groupNoticeSwitch.setChecked(true);
                } else {
                    groupNoticeSwitch.setChecked(false);
                }

            }
        });
    }

    // 获取群聊天中的信息。包括群名和备注信息
    private void loadGroupInfo() {
        List<String> groupIdList = new ArrayList<>();
        groupIdList.add(groupId);

        TIMGroupManager.getInstance().getGroupInfo(groupIdList, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> infoResultList) {
                applyGroupInfo(infoResultList);
            }

            @Override
            public void onError(int code, String desc) {

            }

            public void applyGroupInfo(List<TIMGroupDetailInfoResult> infoResultList) {
                // Only the first result is used, because the request lists a single id; an empty
                // list leaves groupDetailInfo as it was.
                if (infoResultList.size() > 0) {
                    groupDetailInfo = infoResultList.get(0);
                    // An empty notice or name keeps whatever text the view already shows.
                    if (!TextUtils.isEmpty(groupDetailInfo.getGroupNotification())) {
                        noticeValueText.setText(groupDetailInfo.getGroupNotification());
                    }
                    if (!TextUtils.isEmpty(groupDetailInfo.getGroupName())) {
                        groupNameValueText.setText(groupDetailInfo.getGroupName());
                    }
                }
            }
        });
    }
    /**
     * Asks the server whether the user is in the group and, if they applied, for the application's
     * status.
     */
    private void loadApplicationStatus() {
        Map<String, String> requestData = new HashMap<>();
        requestData.put("group_id", groupId);
        String url = ApiClient.buildQueryUrl("/im/group/application", requestData);
        ApiClient.getInstance().request(HttpMothod.GET, url, null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map map) {
                String jsonString = JSON.toJSONString(map);
                ApplicationStatus applicationStatus = JSON.parseObject(jsonString, ApplicationStatus.class);
                inGroup = applicationStatus.isIn_group();
                // Without an application the stored status keeps its earlier value, -1 on first
                // load.
                if (applicationStatus.getApplication() != null) {
                    GroupProfileActivity.this.applicationStatus = applicationStatus.getApplication().getStatus();
                }
                // Runs whether or not groupInfo has arrived; for non-members updateJoinButton does
                // nothing until it has, and loadGroupDetail renders again when it lands.
                updateMembershipViews();
                // The member count needs groupInfo; if the detail arrives later, loadMembers calls
                // updateMemberCount itself.
                if (groupInfo != null) {
                    updateMemberCount();
                }
            }

            @Override
            public void onFailure(int errType, int errCode, Map map) {

            }
        });
    }

    /**
     * Members see the notice, name, admin and notify rows and a share button; non-members get
     * those rows hidden and a join button shaped by their application status.
     */
    private void updateMembershipViews() {
        if (inGroup) {
            noticeLayout.setVisibility(View.VISIBLE);
            groupNameLayout.setVisibility(View.VISIBLE);
            groupAdminLayout.setVisibility(View.VISIBLE);
            groupNoticeSwitchLayout.setVisibility(View.VISIBLE);

            addAccImage.setVisibility(View.GONE);
            addGroupText.setTextColor(ContextCompat.getColor(this, R.color.white));
            int color = ContextCompat.getColor(this, R.color.colorBlue2);
            // Tints the button's background drawable in place; each branch here and in
            // updateJoinButton sets its own color, so the last render wins.
            addLayout.getBackground().setColorFilter(color, PorterDuff.Mode.DARKEN);
            addGroupText.setText("分享群聊");
        } else {
            noticeLayout.setVisibility(View.GONE);
            groupNameLayout.setVisibility(View.GONE);
            groupAdminLayout.setVisibility(View.GONE);
            groupNoticeSwitchLayout.setVisibility(View.GONE);

            updateJoinButton(applicationStatus);
        }
    }

    /**
     * Renders the join button for a non-member from the group price, the group level against the
     * user's level, and the application status.
     */
    private void updateJoinButton(int applicationStatus) {
        if (groupInfo == null) {
            return;
        }

        float groupLevelFloat = 0;
        String groupLevel = groupInfo.getAsset_level();
        // The level string's first character is dropped and the rest is parsed as a number, so a
        // three-character level whose tail is 12 gives 12.0; null or one-character levels count as
        // 0. A non-numeric tail or price throws NumberFormatException.
        if (groupLevel != null && groupLevel.length() > 1) {
            groupLevelFloat = Float.parseFloat(groupLevel.substring(1));
        }
        // Payment is needed only when the price is positive and the group level is strictly above
        // the user's. Example: price 20, group level 5, user level 3 gives true; user level 5
        // gives false, so the free application is used.
        needsPayment = Float.parseFloat(groupInfo.getPrice())
                > 0 && groupLevelFloat > UserSession.getInstance().getUserInfo().getAssetLevelNum();
        // Status 0 shows the same pending label either way; only the tint differs by needsPayment.
        if (applicationStatus == 0) {
            if (needsPayment) {
                addAccImage.setVisibility(View.GONE);
                addGroupText.setText("等待群主审核");
                int color = ContextCompat.getColor(this, R.color.text_red6);
                addLayout.getBackground().setColorFilter(color, PorterDuff.Mode.DARKEN);
            } else {
                addAccImage.setVisibility(View.GONE);
                addGroupText.setText("等待群主审核");
                int color = ContextCompat.getColor(this, R.color.colorText6);
                addLayout.getBackground().setColorFilter(color, PorterDuff.Mode.DARKEN);
            }
        } else {
            // Otherwise the button offers joining, with the ACC icon and the price in the label
            // when payment is needed; a price of 20 gives a label starting with 20ACC.
            if (needsPayment) {
                addAccImage.setVisibility(View.VISIBLE);
                addGroupText.setText(String.format("%sACC 加入群聊",groupInfo.getPrice()));
                int color = ContextCompat.getColor(this, R.color.text_red6);
                addLayout.getBackground().setColorFilter(color, PorterDuff.Mode.DARKEN);
            } else {
                addAccImage.setVisibility(View.GONE);
                addGroupText.setText("加入群聊");
                int color = ContextCompat.getColor(this, R.color.colorBlue2);
                addLayout.getBackground().setColorFilter(color, PorterDuff.Mode.DARKEN);
            }
        }
    }

    private void loadGroupDetail() {
        // Without a group id nothing is requested and groupInfo stays null, so the join button,
        // fee views and member list are never filled in.
        if (groupId == null) {
            return;
        }
        Map<String, String> requestData = new HashMap<>();
        requestData.put("group_id", groupId);
        final String url = ApiClient.buildQueryUrl("/im/group", requestData);
        ApiClient.getInstance().request(HttpMothod.GET, url, null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map map) {
                String jsonString = JSON.toJSONString(map);
                groupInfo = JSON.parseObject(jsonString, GroupInfo.class);

                // The admin must be present in the response; the avatar loads only when its URL is
                // non-empty, cropped to 100 by 100.
                groupLevelValueText.setText(groupInfo.getAsset_level());
                if (adminAvatarImage != null && groupInfo.getAdmin().getAvatar() != null && groupInfo.getAdmin().getAvatar().length() > 0) {
                    Picasso.get().load(groupInfo.getAdmin().getAvatar()).resize(100, 100).centerCrop().into(adminAvatarImage);
                }

                // Owner state must be known before updateFeeViews and loadMembers, which both
                // depend on it.
                isOwner = checkIsOwner();
                // inGroup holds whatever the status request has set so far, false before it
                // returns; for a paid group the inherited wallet is fetched so payToJoin can check
                // the balance.
                if (!inGroup) {
                    if (Float.parseFloat(groupInfo.getPrice()) > 0) {
                        fetchWallet();
                    }
                }
                // Re-renders now that groupInfo exists, in case the status response came first and
                // updateJoinButton returned early.
                updateMembershipViews();
                updateFeeViews();
                loadMembers();
            }

            @Override
            public void onFailure(int errType, int errCode, Map map) {

            }
        });
    }

    /**
     * Also caches the current user in currentUser, which openInviteSelect reads; this happens
     * before isOwner can become true, so owner-only paths can rely on it.
     */
    private boolean checkIsOwner() {
        currentUser = UserSession.getInstance().getUserInfo();
        long userId = currentUser.getUid();
        long adminId = groupInfo.getAdmin().getUid();
        // An admin uid of 0 never matches, even if the current user's uid is also 0.
        if (adminId == 0) {
            return false;
        }
        if (adminId == userId) {
            return true;
        }
        return  false;
    }

    /**
     * Owners see edit arrows and the fee section; non-owners get arrows that are hidden but keep
     * their space, and no fee section.
     */
    private void updateFeeViews() {
        if (isOwner) {
            noticeArrow.setVisibility(View.VISIBLE);
            groupNameArrow.setVisibility(View.VISIBLE);
            openFeeLayout.setVisibility(View.VISIBLE);
            // A positive price shows the current fee in ACC; a zero price shows the open-fee
            // button, tinted by whether the server fee limit allows fees at this group level.
            if (Float.parseFloat(groupInfo.getPrice()) > 0) {
                recommendImage.setVisibility(View.GONE);
                groupFeeHintText.setVisibility(View.GONE);
                groupFeeLayout.setVisibility(View.VISIBLE);
                openGroupFeeButton.setVisibility(View.GONE);
                accAmountText.setText(groupInfo.getPrice());
            } else {
                recommendImage.setVisibility(View.VISIBLE);
                groupFeeLayout.setVisibility(View.GONE);
                openGroupFeeButton.setVisibility(View.VISIBLE);
                if (isGroupFeeEnabled()) {
                    groupFeeHintText.setVisibility(View.GONE);
                    int color = ContextCompat.getColor(this, R.color.colorBlue);
                    openGroupFeeButton.getBackground().setColorFilter(color, PorterDuff.Mode.DARKEN);
                } else {
                    groupFeeHintText.setVisibility(View.VISIBLE);
                    int color = ContextCompat.getColor(this, R.color.colorText);
                    openGroupFeeButton.getBackground().setColorFilter(color, PorterDuff.Mode.DARKEN);
                }
            }
        } else {
            noticeArrow.setVisibility(View.INVISIBLE);
            groupNameArrow.setVisibility(View.INVISIBLE);
            openFeeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the per-level limits that isGroupFeeEnabled consults; feeLimit stays null on failure,
     * which counts as fees disabled.
     */
    protected void loadFeeLimit() {
        ApiClient.getInstance().request(HttpMothod.GET, "/common/commodity/fee-limit", null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map map) {
                String jsonString = JSON.toJSONString(map);
                feeLimit = JSON.parseObject(jsonString, CommonFeeLimit.class);
                // Application status is requested once the fee-limit request ends, whatever its
                // result.
                loadApplicationStatus();
            }

            @Override
            public void onFailure(int errType, int errCode, Map map) {
                loadApplicationStatus();
            }
        });
    }

    /**
     * Looks up the limit for the group's level key; a limit of 0 means the owner may not set a
     * fee. Needs groupInfo loaded.
     */
    private boolean isGroupFeeEnabled() {
        if (feeLimit == null) {
            return false;
        }

        String key = parseLevelKey(groupInfo.getAsset_level());
        int limit = feeLimit.getGroup().getLimit(key);
        return limit != 0;
    }

    /**
     * Both cases drop the last two characters: a 4-character level abcd gives ab and a 5-character
     * abcde gives abc. Any other length, or null, gives null.
     */
    public String parseLevelKey(String level) {
        if (level != null && level.length() == 4) {
            return level.substring(0, 2);
        }

        if (level != null && level.length() == 5) {
            return level.substring(0, 3);
        }

        return null;
    }

    /**
     * Requests one page of 10 members and hands them, admin first, to the adapter along with the
     * owner flag.
     */
    private void loadMembers() {
        Map<String, String> requestData = new HashMap<>();
        requestData.put("group_id", groupId);
        requestData.put("per_page", Integer.toString(10));
        String url = ApiClient.buildQueryUrl("/im/group/members", requestData);
        ApiClient.getInstance().request(HttpMothod.GET, url, null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map map) {
                String jsonString = JSON.toJSONString(map);
                memberAdapter.setMembers(parseMembers(jsonString), isOwner);
                updateMemberCount();
            }

            @Override
            public void onFailure(int errType, int errCode, Map map) {

            }
        });
    }

    private void updateMemberCount() {
        // && binds before ||, so the first branch is: more pages and at least 9 members, or a
        // member with at least 10. Example: a member of a 12-member group sees a clickable
        // find-more label; a non-member with no further pages and 12 members gets the
        // non-clickable total label; 8 members without more pages hides the row.
        if ((memberAdapter.hasMore() && groupInfo.getMember_count() >= 9) ||
                inGroup && groupInfo.getMember_count() >= 10) {
            groupMemberCountLayout.setVisibility(View.VISIBLE);
            // Clickability decides whether the row opens the full member list through onClick.
            groupMemberCountLayout.setClickable(true);
            memberCountText.setText(String.format(Locale.US,
                    getResources().getString(R.string.im_group_find_more_membership), groupInfo.getMember_count()));

        } else if (!inGroup && groupInfo.getMember_count() >= 10) {
            groupMemberCountLayout.setVisibility(View.VISIBLE);
            groupMemberCountLayout.setClickable(false);
            memberCountText.setText(String.format(Locale.US,
                    getResources().getString(R.string.im_group_total_membership), groupInfo.getMember_count()));
        } else {
            groupMemberCountLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Turns the members array of the response into GroupMember objects and puts the admin at index
     * 0. Requires groupInfo, which is set before any call to loadMembers.
     */
    private ArrayList<GroupMember> parseMembers(String json) {
        JSONObject jsonObject = JSONObject.parseObject(json);
        JSONArray memberList = jsonObject.getJSONArray("members");
        ArrayList<GroupMember> members = new ArrayList<>();
        for (int i = 0; i < memberList.size(); i++) {
            JSONObject memberJson = memberList.getJSONObject(i);
            GroupMember groupMember = JSON.toJavaObject(memberJson, GroupMember.class);
            members.add(groupMember);
        }
        // the group admin is always shown first
        int adminIndex = -1;
        long adminUid = groupInfo.getAdmin().getUid();
        for (int i = 0; i < members.size(); i++) {
            GroupMember member = members.get(i);
            if (member.getUid() == adminUid) {
                adminIndex = i;
                break;
            }
        }
        // Example: an admin at index 3 is removed and reinserted at 0, size unchanged; an absent
        // admin is inserted from groupInfo, so 10 members become 11; an admin already at 0 leaves
        // the list as is.
        if (adminIndex != 0) {
            if (adminIndex != -1) {
                members.remove(adminIndex);
            }
            GroupMember admin = groupInfo.getAdmin();
            members.add(0,admin);
        }
        return members;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tb_tv_back1 || id == R.id.tb_tv_back2) {
            finish();
        } else if (id == R.id.group_profile_tb_more) {
            showShareDialog();
        } else if (id == R.id.group_profile_ll_add) {
            handleAddClick();
        } else if (id == R.id.group_profile_group_member_count) {
            openMemberList();
        } else if (id == R.id.group_profile_notice) {
            openNoticeEdit();
        } else if (id == R.id.group_profile_group_name) {
            openNameEdit();
        } else if (id == R.id.group_profile_group_admin) {
            openAdminPage();
        } else if (id == R.id.dialog_share_group_chat_share) {
            shareDialog.dismiss();
            openContactSelect();
        } else if (id == R.id.dialog_share_group_chat_cancel) {
            shareDialog.dismiss();
        } else if (id == R.id.dialog_share_group_chat_quit) {
            shareDialog.dismiss();
            showQuitDialog();
        } else  if (id == R.id.group_profile_ll_group_level_tips) {
            showLevelTips();
        } else if (id == R.id.dlg_group_quit_cancel) {
            quitDialog.dismiss();
        } else if (id == R.id.dlg_group_quit_ensure) {
            quitDialog.dismiss();
            quitGroup();
        } else if (id == R.id.group_profile_ll_group_fee || id == R.id.group_profile_btn_open_group_fee) {
            // Fee editing opens only when the level's fee limit allows it; request code 607
            // reloads the group detail when that screen returns, whatever its result.
            if (isGroupFeeEnabled()) {
                PaymentSettingActivity.start(this,2, groupInfo.getPrice(), groupId, AppState.getInstance().getBargainFee(), 607);
            }
        }
    }

    /**
     * Members share the group through the contact picker; a pending application (status 0) ignores
     * taps; otherwise a join request is built from the group id and the inviter id.
     */
    private void handleAddClick() {
        if (inGroup) {
            openContactSelect();
        } else if (applicationStatus != 0) {
            Map requestData = new HashMap();
            requestData.put("group_id", groupId);
            requestData.put("invitor_id", invitorId);
            if (needsPayment) {
                payToJoin(requestData);
            } else {
                applyToJoin(requestData);
            }
        }
    }

    private void payToJoin(Map requestData) {
        // The wallet balance must cover the price, compared as doubles; a missing wallet counts as
        // insufficient. Example: a balance of 15 against a price of 20 shows the insufficient-ACC
        // notice.
        if(wallet == null || wallet.getAcc() < Double.parseDouble(groupInfo.getPrice())){
            showConfirmDialog("ACC数量不足","我知道了");
        } else {
            // This activity is passed as the last argument; onSuccess below routes a result map to
            // handleApplicationResult.
            showPayDialog(2,groupInfo.getPrice(), AppState.getInstance().getBargainFee(), requestData, null, this);
        }
    }

    /**
     * Free application: posts the same request data and renders the returned status; failures
     * leave the button as it is.
     */
    private void applyToJoin(Map requestData) {
        ApiClient.getInstance().request(HttpMothod.POST, "/im/group/application", requestData, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map map) {
                handleApplicationResult(map);
            }

            @Override
            public void onFailure(int errType, int errCode, Map map) {

            }
        });
    }

    private void handleApplicationResult(Map map) {
        String jsonString = JSON.toJSONString(map);
        GroupApplicationResp resp = JSON.parseObject(jsonString, GroupApplicationResp.class);

        // Status 0 shows the pending state. Statuses 1 and 2 make the user a member and show the
        // member views. Any other status leaves the screen unchanged.
        switch (resp.getStatus()) {
            case 0:
                // Stored so later taps on the join button are ignored while the application is
                // pending.
                applicationStatus = 0;
                updateJoinButton(0);
                break;
            case 1:
            case 2:
                inGroup = true;
                updateMembershipViews();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(Map map) {
        handleApplicationResult(map);
    }

    /**
     * Builds a fresh bottom sheet on each open; its share, quit and cancel entries report to
     * onClick.
     */
    private void showShareDialog() {
        shareDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_share_group_chat, null);
        shareDialog.setContentView(contentView);

        contentView.findViewById(R.id.dialog_share_group_chat_share).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_share_group_chat_quit).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_share_group_chat_cancel).setOnClickListener(this);

        // The quit entry appears only for members who are not the owner; quitGroup checks the
        // same condition again.
        if (inGroup && !isOwner) {
            contentView.findViewById(R.id.dialog_share_group_line).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.dialog_share_group_chat_quit).setVisibility(View.VISIBLE);
        }

        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        shareDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        // Inherited helper that widens the dialog before it is shown.
        setDialogWidthMathParent(shareDialog);
        shareDialog.show();
    }

    /**
     * Opens the contact picker in add mode for this group.
     */
    private void openContactSelect() {
        Intent intent = new Intent(this, SelectContactActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("SELECT_CONTACT_MODE", SelectContactActivity.SELECT_CONTACT_ADD);
        this.startActivity(intent);
    }

    private void showQuitDialog() {
        quitDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_group_quit, null);
        quitDialog.setContentView(contentView);

        contentView.findViewById(R.id.dlg_group_quit_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.dlg_group_quit_ensure).setOnClickListener(this);

        quitDialog.setCanceledOnTouchOutside(true);
        quitDialog.getWindow().setGravity(Gravity.CENTER);
        quitDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        quitDialog.show();
    }

    /**
     * The guard repeats the share-dialog check. On success the launching intent comes back with
     * group_id and GROUP_QUIT set to true as RESULT_OK and the screen closes; on error the screen
     * stays open with no message.
     */
    private void quitGroup() {
        if (inGroup && !isOwner) {
        TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onSuccess() {
                ImLog.show("已退出群聊");

                Intent intent = getIntent();
                intent.putExtra("group_id", groupId);
                intent.putExtra("GROUP_QUIT", true);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(int i, String s) {

            }
        });
        }
    }

    /**
     * Owner only; reads the current notice from groupDetailInfo, so loadGroupInfo must have
     * returned. Result code 800 is handled in onActivityResult.
     */
    private void openNoticeEdit() {
        if (isOwner) {
            Intent intent = new Intent(this, GroupNoticeAlterActivity.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("GROUP_NOTICE", groupDetailInfo.getGroupNotification());
            this.startActivityForResult(intent, 800);
        }
    }

    /**
     * Owner only; reads the current name from groupDetailInfo, so loadGroupInfo must have
     * returned. Result code 801 is handled in onActivityResult.
     */
    private void openNameEdit() {
        if (isOwner) {
            Intent intent = new Intent(this, GroupNameAlterActivity.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("GROUP_NAME", groupDetailInfo.getGroupName());
            startActivityForResult(intent, 801);
        }
    }

    private void openAdminPage() {
        if (groupInfo != null && groupInfo.getAdmin() != null) {
            Intent intent = new Intent(this,GroupAdminActivity.class);
            intent.putExtra("uid",groupInfo.getAdmin().getUid());
            startActivity(intent);
        }
    }

    /**
     * Reached only from an owner's last member cell, so currentUser is already set by
     * checkIsOwner. Opens the picker in SELECT_CONTACT_REMOVE mode with the admin uid, and only
     * RESULT_OK on request 802 triggers the reload.
     */
    private void openInviteSelect() {
        Intent intent = new Intent(this, SelectContactActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_admin_uid", currentUser.getUid());
        intent.putExtra("SELECT_CONTACT_MODE", SelectContactActivity.SELECT_CONTACT_REMOVE);
       // 使用loadMembers 刷新
        this.startActivityForResult(intent, 802);
    }

    /**
     * The admin is added as JSON only when groupInfo and its admin are known; otherwise only the
     * group id is sent.
     */
    private void openMemberList() {
        Intent intent = new Intent(this, GroupMemberActivity.class);
        intent.putExtra("group_id", groupId);
        if (groupInfo != null && groupInfo.getAdmin() != null) {
            String groupAdminJson = JSON.toJSONString(groupInfo.getAdmin());
            intent.putExtra("group_admin", groupAdminJson);
        }
        startActivity(intent);
    }

    /**
     * Forwards the tapped uid to the AppActivity instance returned by AppActivity.getContext, with
     * this activity as the first argument.
     */
    private void openUserProfile(long uid) {
        AppActivity activity = (AppActivity) AppActivity.getContext();
        activity.js_notifyUserClickedOtherAvatar(this, uid, null);
    }

    /**
     * Informational dialog whose only button dismisses it through its own listener, not through
     * onClick.
     */
    private void showLevelTips() {
        levelTipsDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_group_level_tips, null);
        levelTipsDialog.setContentView(contentView);

        contentView.findViewById(R.id.dlg_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                levelTipsDialog.dismiss();
            }
        });

        levelTipsDialog.setCanceledOnTouchOutside(true);
        levelTipsDialog.getWindow().setGravity(Gravity.CENTER);
        levelTipsDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 800 and 801 show the edited text at once and then re-read it from the IM SDK; 607
        // reloads the server detail for any result code; 802 reloads members only on RESULT_OK.
        // data is assumed non-null when an edit returns RESULT_OK.
        switch (requestCode) {
            case 800:
                if (resultCode == RESULT_OK) {
                    String notice = data.getStringExtra("GROUP_NOTICE");
                    noticeValueText.setText(notice);
                    loadGroupInfo();
                }
                break;
            case 801:
                if (resultCode == RESULT_OK) {
                    String groupName = data.getStringExtra("GROUP_NAME");
                    groupNameValueText.setText(groupName);
                    loadGroupInfo();
                }
                break;
            case 607:
                loadGroupDetail();
                break;
            case 802:
                if (resultCode == RESULT_OK) {
                    loadMembers();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int errType, int errCode, Map map) {
    }
}
