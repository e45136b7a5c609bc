/*
 * Shows a request to join a group, with the applicant, the group, the inviter and approve/refuse
 * buttons, and keeps the buttons in step with the application's handled state. bind runs the base
 * binding, then decodes the first element's Base64 ext bytes into an IMMessage and, for
 * GROUP_JOIN_APPLY only, unpacks a GroupJoinApplyMsg. The state comes first from the local
 * database and otherwise from a GET to /im/group/application. Pressing a button sends a PUT to the
 * same path, shows the returned state and saves it locally. currentApplicationId ties each
 * asynchronous reply to the message the holder shows when that reply arrives.
 */
package com.dranevan.assetandroid.im.ui.chat.message.holder;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.DatabaseManager;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.customview.CircleImageView;
import com.dranevan.assetandroid.common.ui.customview.RoundImageView2;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.im.bean.ApplicationStatus;
import com.dranevan.assetandroid.im.bean.GroupApplicationResp;
import com.dranevan.assetandroid.im.bean.GroupApplyStatus;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import java.util.HashMap;
import java.util.Map;

import pb.im.ImMessage;

/**
 * 自定义消息-有人申请加群
 *
 * 可以选择同意or拒绝加群
 */
public class GroupJoinApplyHolder extends TimedMessageHolder {

    private RoundImageView2             applicantAvatar;
    private TextView                    applicantNameText;
    private CircleImageView             groupAvatar;
    private TextView                    groupNameText;
    private TextView                    invitationText;
    private TextView                    passButton;
    private TextView                    refuseButton;
    private LinearLayout                handleLayout;
    private TextView                    handledText;
    /**
     * Id of the application currently bound, or null while none is. Network callbacks compare
     * against it before touching the views.
     */
    private String                      currentApplicationId;

    public GroupJoinApplyHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        applicantAvatar = contentView.findViewById(R.id.group_join_apply_riv_avatar);
        applicantNameText = contentView.findViewById(R.id.group_join_apply_tv_nickname);
        groupAvatar = contentView.findViewById(R.id.group_join_apply_civ_group_avatar);
        groupNameText = contentView.findViewById(R.id.group_join_apply_tv_group_name);
        invitationText = contentView.findViewById(R.id.group_join_apply_tv_invitation);
        passButton = contentView.findViewById(R.id.group_join_apply_tv_pass);
        refuseButton = contentView.findViewById(R.id.group_join_apply_tv_refuse);
        handleLayout = contentView.findViewById(R.id.group_join_apply_ll_handle);
        handledText = contentView.findViewById(R.id.group_join_apply_tv_handled);
    }

    @Override
    public void bind(ASMessageInfo messageInfo, int position) {
        // The base binding runs before any early return below, so it happens even for messages
        // this holder cannot parse.
        super.bind(messageInfo, position);
        // Cleared first so that a reply still in flight for the previous message no longer matches
        // while this message is parsed, or if it fails to parse.
        currentApplicationId = null;

        TIMMessage timMessage = messageInfo.getTIMMessage();
        if (timMessage.getElementCount() <= 0) {
            return;
        }

        TIMCustomElem element = (TIMCustomElem) timMessage.getElement(0);
        // An empty ext array leaves the card as it was.
        if (element.getExt().length > 0) {
            // 普通入群
            try {
                // Decoding, parsing and unpacking errors all go to the catch below.
                byte[] rawBytes = Base64.decode(element.getExt(), Base64.DEFAULT);

                ImMessage.IMMessage imMessage = ImMessage.IMMessage.parseFrom(rawBytes);
                if (imMessage.getType() != ImMessage.IMMessageType.Enum.GROUP_JOIN_APPLY) {
                    return;
                }

                ImMessage.GroupJoinApplyMsg applyMsg = imMessage.getContent().unpack(ImMessage.GroupJoinApplyMsg.class);
                // Recorded before the status lookup so that the lookup's own reply is recognized
                // as current.
                currentApplicationId = applyMsg.getApplicationId();
                // May set the handled state synchronously from the database or later from the
                // server; see loadApplicationStatus.
                loadApplicationStatus(applyMsg.getGroupInfo().getGroupId(), applyMsg.getApplicationId());

                // The applicant avatar is loaded at 100x100, center-cropped, when a URL exists.
                // Otherwise any pending load into the view is cancelled before the default avatar
                // is set, so a late image from an earlier binding cannot replace it.
                if (applyMsg != null && !TextUtils.isEmpty(applyMsg.getApplier().getAvatar()) && applicantAvatar != null) {
                    Picasso.get()
                            .load(applyMsg.getApplier().getAvatar())
                            .resize(100,100)
                            .centerCrop()
                            .into(applicantAvatar);
                } else if (applicantAvatar != null) {
                    Picasso.get().cancelRequest(applicantAvatar);
                    applicantAvatar.setImageResource(R.drawable.ic_default_avatar);
                }

                applicantNameText.setText(applyMsg.getApplier().getNickname());

                String groupAvatarStr = applyMsg.getGroupInfo().getFaceUrl();
                // Same pattern for the group avatar, at 80x80.
                if (!TextUtils.isEmpty(groupAvatarStr) && groupAvatar != null) {
                    Picasso.get()
                            .load(applyMsg.getGroupInfo().getFaceUrl())
                            .resize(80,80)
                            .centerCrop()
                            .into(groupAvatar);
                } else if (groupAvatar != null) {
                    Picasso.get().cancelRequest(groupAvatar);
                    groupAvatar.setImageResource(R.drawable.ic_default_avatar);
                }

                groupNameText.setText(applyMsg.getGroupInfo().getName());
                // The inviter nickname fills the "来自：%s的邀请" template, e.g. a nickname abc gives
                // "来自：abc的邀请".
                invitationText.setText(String.format("来自：%s的邀请", applyMsg.getInvitorNickName()));


                // Each button captures this binding's applyMsg, so a press submits the application
                // that was shown at bind time. true approves and false refuses.
                passButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleApplication(applyMsg.getApplicationId(), true);
                    }
                });

                refuseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleApplication(applyMsg.getApplicationId(), false);
                    }
                });



            } catch (Exception e) {
                // On failure the card is reset: default avatars, empty texts, no button actions,
                // and the button area shown with the handled label hidden.
                Log.e("Exception", "Failed to parse group join apply message", e);
                if (applicantAvatar != null) {
                    Picasso.get().cancelRequest(applicantAvatar);
                    applicantAvatar.setImageResource(R.drawable.ic_default_avatar);
                }
                if (groupAvatar != null) {
                    Picasso.get().cancelRequest(groupAvatar);
                    groupAvatar.setImageResource(R.drawable.ic_default_avatar);
                }
                applicantNameText.setText("");
                groupNameText.setText("");
                invitationText.setText("");
                passButton.setOnClickListener(null);
                refuseButton.setOnClickListener(null);
                handleLayout.setVisibility(View.VISIBLE);
                handledText.setVisibility(View.GONE);

            }
        }
    }

    // 提交审批结果
    private void handleApplication(String applicationId, boolean approved) {
        // Submits the decision for applicationId with a PUT, sending approved as a boolean. The
        // status in the reply drives the view and is stored in the local database even if the
        // holder has since been rebound.
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("application_id", applicationId);
        params.put("approved", approved);

        ApiClient.getInstance().request(HttpMothod.PUT, "/im/group/application", params, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map data) {
                // The reply map is serialized back to JSON and parsed into GroupApplicationResp to
                // get typed access to its status.
                GroupApplicationResp applicationResp =
                        JSON.parseObject(JSON.toJSONString(data), GroupApplicationResp.class);

                // Status 0 keeps the buttons. Status 1 or 2 hides them and shows 已通过 or 已拒绝. Any
                // other value leaves the views unchanged but is still saved.
                int appledSatus = applicationResp.getStatus();
                // A reply for an application that is no longer bound skips the view update, but
                // the database is still written below.
                if (!applicationId.equals(currentApplicationId)) {
                    // holder now shows another application; only the database is updated
                } else if (appledSatus == 0) {
                    // not handled
                    handleLayout.setVisibility(View.VISIBLE);
                    handledText.setVisibility(View.GONE);
                } else if (appledSatus == 1) {
                    // approved
                    handleLayout.setVisibility(View.GONE);
                    handledText.setVisibility(View.VISIBLE);
                    handledText.setText("已通过");
                } else if (appledSatus == 2) {
                    // refused
                    handleLayout.setVisibility(View.GONE);
                    handledText.setVisibility(View.VISIBLE);
                    handledText.setText("已拒绝");
                }

                // 更新数据库
                DatabaseManager.getInstance().openDatabase();
                // Saving the returned status lets a later bind of the same message resolve from
                // the database in loadApplicationStatus without a network call. The database is
                // opened first, as queryApplyStatus also does.
                DatabaseManager.getInstance().saveGroupApplyStatus(new GroupApplyStatus(applicationId, appledSatus));
            }

            @Override
            public void onFailure(int errno, int code, Map data) {
                // Failure only shows a toast. The buttons stay so the user can retry, and nothing
                // is saved.
                Toast.makeText(handleLayout.getContext(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
        
    }

    /**
     * Sets the handled state for an application. A local record wins and returns at once. The
     * server is asked only when queryApplyStatus yields -1, and that reply is applied to the views
     * but not written to the database here.
     */
    private void loadApplicationStatus(String groupId, String applicationId) {
        // 先查查本地数据库中的状态
        int status = queryApplyStatus(applicationId);
        if (status != -1) {
            // Same 0/1/2 mapping as in handleApplication. Any other stored value leaves the views
            // unchanged and still skips the request.
            if (status == 0) {
                // not handled
                handleLayout.setVisibility(View.VISIBLE);
                handledText.setVisibility(View.GONE);
            } else if (status == 1) {
                // approved
                handleLayout.setVisibility(View.GONE);
                handledText.setVisibility(View.VISIBLE);
                handledText.setText("已通过");
            } else if (status == 2) {
                // refused
                handleLayout.setVisibility(View.GONE);
                handledText.setVisibility(View.VISIBLE);
                handledText.setText("已拒绝");
            }

            return;
        }

        // send request
        java.util.Map<String, String> params = new HashMap<String, String>();
        params.put("group_id", groupId);
        params.put("application_id", applicationId);
        // group_id and application_id travel as query parameters built by ApiClient.buildQueryUrl,
        // and the GET sends no body.
        String url = ApiClient.buildQueryUrl("/im/group/application", params);

        ApiClient.getInstance().request(HttpMothod.GET, url, null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map data) {
                ApplicationStatus applicationStatus =
                        JSON.parseObject(JSON.toJSONString(data), ApplicationStatus.class);
                
                // Applied only if the reply carries an application and the holder still shows this
                // application. Otherwise the reply is dropped.
                if (applicationStatus.getApplication() != null && applicationId.equals(currentApplicationId)) {
                    int appledSatus = applicationStatus.getApplication().getStatus();
                    if (appledSatus == 0) {
                        // not handled
                        handleLayout.setVisibility(View.VISIBLE);
                        handledText.setVisibility(View.GONE);
                    } else if (appledSatus == 1) {
                        // approved
                        handleLayout.setVisibility(View.GONE);
                        handledText.setVisibility(View.VISIBLE);
                        handledText.setText("已通过");
                    } else if (appledSatus == 2) {
                        // refused
                        handleLayout.setVisibility(View.GONE);
                        handledText.setVisibility(View.VISIBLE);
                        handledText.setText("已拒绝");
                    }
                }
            }

            // A failed lookup changes nothing, so the views keep whatever state they had.
            @Override
            public void onFailure(int errno, int code, Map data) {
            }
        });
    }

    // 查询本地数据库看是否有该申请的状态
    private int queryApplyStatus(String applicationId) {
        // Opens the database before looking up. The caller treats -1 as meaning there is no record
        // for this id.
        DatabaseManager.getInstance().openDatabase();
        return DatabaseManager.getInstance().findGroupApplyStatus(applicationId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.im_message_custom_group_join_apply;
    }
}
