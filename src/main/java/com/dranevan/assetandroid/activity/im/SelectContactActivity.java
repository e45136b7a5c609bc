/*
 * Lets the user pick contacts, group members or conversations and then act on the choice according
 * to a mode passed in the intent. Modes 1, 2 and 4 list friends from the local database, mode 3
 * pages group members from the server, and mode 5 lists existing IM conversations.
 * ChooseContactAdapter tracks the checked rows. submit validates the selection for the current
 * mode and dispatches to group creation, invitation, member removal, link sharing or message
 * forwarding. canSubmit blocks repeated submits until a branch finishes or fails.
 */
package com.dranevan.assetandroid.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.Any;
import com.dranevan.assetandroid.DatabaseManager;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.bean.ASFriend;
import com.dranevan.assetandroid.bean.LinkInfo;
import com.dranevan.assetandroid.common.ui.adapter.ChooseContactAdapter;
import com.dranevan.assetandroid.common.ui.activity.BaseActivity;
import com.dranevan.assetandroid.common.ui.click.DebouncedClickListener;
import com.dranevan.assetandroid.im.messaging.ChatCallback;
import com.dranevan.assetandroid.im.messaging.MessageBuilder;
import com.dranevan.assetandroid.im.messaging.conversation.ChatUnreadManager;
import com.dranevan.assetandroid.im.messaging.conversation.ConversationResult;
import com.dranevan.assetandroid.im.messaging.sender.C2CChatManager;
import com.dranevan.assetandroid.im.messaging.sender.ChatManager;
import com.dranevan.assetandroid.im.messaging.sender.GroupChatManager;
import com.dranevan.assetandroid.im.bean.ASChatInfo;
import com.dranevan.assetandroid.im.bean.ASConversationInfo;
import com.dranevan.assetandroid.im.bean.ASGroupInfo;
import com.dranevan.assetandroid.im.bean.CreateGroupInfo;
import com.dranevan.assetandroid.im.bean.GroupMember;
import com.dranevan.assetandroid.im.imutil.ImLog;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pb.im.ImMessage;

public class SelectContactActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Mode values read from the "SELECT_CONTACT_MODE" extra; 0 means no mode was given.
     */
    public static final int SELECT_CONTACT_ADD = 2;
    public static final int SELECT_CONTACT_CREATE = 1;
    public static final int SELECT_CONTACT_REMOVE = 3;
    public static final int SELECT_CONTACT_SHARE = 4;
    public static final int SELECT_CONTACT_MESSAGE = 5;

    private RecyclerView contactList;
    private ChooseContactAdapter adapter;

    private String groupId;
    /**
     * Stays 0 when the extra is missing, and submit then refuses to act.
     */
    private int selectMode = 0;
    private TextView confirmButton;

    private List<ASFriend> friends = new ArrayList<>();

    private LinkInfo linkInfo;

    /**
     * Set to false once a submit is dispatched and back to true on each completion or failure
     * path, so a second tap cannot start a duplicate request.
     */
    private boolean canSubmit = true;
    //转发消息的内容
    private String customDesc;
    private String customExt;

    //群主id，不可选择的
    private long adminUid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);

        // All inputs come from the intent. groupId is needed by modes 2 and 3, linkInfo by mode 4,
        // and the custom desc/ext pair by mode 5.
        selectMode = getIntent().getIntExtra("SELECT_CONTACT_MODE", 0);
        groupId = getIntent().getStringExtra("group_id");

        linkInfo = (LinkInfo) getIntent().getSerializableExtra("LINK_INFO");
        adminUid = getIntent().getLongExtra("group_admin_uid", 0);
        customExt=getIntent().getStringExtra("SELECT_KEY_MSG_CUSTOMEXT");
        customDesc=getIntent().getStringExtra("SELECT_KEY_MSG_CUSTOMDESC");
        bindViews();
        loadData();
    }

    private void bindViews() {
        findViewById(R.id.tb_tv_back1).setOnClickListener(this);
        confirmButton = findViewById(R.id.tb_tv_accomplish);
        // Confirm taps are debounced as well as guarded by canSubmit.
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                submit();
            }
        });
        // Share and message modes rename the button and title; remove mode changes only the title,
        // and other modes keep the layout text.
        if(selectMode==SELECT_CONTACT_SHARE){
            confirmButton.setText(getResources().getString(R.string.common_share));
            ((TextView)findViewById(R.id.select_contact_tb_title)).setText("选择聊天");
        }else if(selectMode==SELECT_CONTACT_MESSAGE){
            confirmButton.setText("发送");
            ((TextView)findViewById(R.id.select_contact_tb_title)).setText("选择聊天");
        }else if(selectMode==SELECT_CONTACT_REMOVE){
            ((TextView)findViewById(R.id.select_contact_tb_title)).setText("删除成员");
        }
        contactList = findViewById(R.id.create_group_chat_rv);
        // The adapter is given the mode, and the getSelected* list that submit checks depends on
        // it.
        adapter = new ChooseContactAdapter(this,selectMode);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contactList.setLayoutManager(layoutManager);
        contactList.setAdapter(adapter);
        adapter.setOnItemCheckedListener(new ChooseContactAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int position) {
                // A checked row just toggles its selection in the adapter; nothing is sent until
                // submit.
                adapter.toggleSelection(position);
            }
        });

    }


    private void loadData(){
        if(selectMode==SELECT_CONTACT_CREATE||selectMode==SELECT_CONTACT_ADD
                ||selectMode==SELECT_CONTACT_SHARE){
            // The database is opened before friends are listed from it.
            DatabaseManager.getInstance().openDatabase();
            friends = DatabaseManager.getInstance().listFriends();
            adapter.setFriends(friends);
        }else if(selectMode==SELECT_CONTACT_REMOVE){
            String last = null;
            // A null cursor requests the first page of members.
            loadGroupMembers(groupId, last);
        }else if(selectMode==SELECT_CONTACT_MESSAGE){
            loadConversations();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.tb_tv_back1){
            finish();
        }
    }

    private void submit() {
        if (!canSubmit) {
            return;
        }
        // No mode from the intent: nothing is dispatched and canSubmit stays true.
        if(selectMode==0){
            showShortToast(this,"请返回重试");
            return;
        }
        // Each mode checks its own selection list: user ids for create/add, IM ids for remove,
        // friends for share and conversations for message.
        if (selectMode == SELECT_CONTACT_ADD || selectMode == SELECT_CONTACT_CREATE) {
            if (adapter.getSelectedUserIds().size() == 0) {
                showShortToast(this, "请选择联系人");
                return;
            }
        } else if (selectMode == SELECT_CONTACT_REMOVE) {
            if (adapter.getSelectedImIds().size() == 0) {
                showShortToast(this, "请选择成员");
                return;
            }
        } else if(selectMode == SELECT_CONTACT_SHARE){
            if (adapter.getSelectedFriends().size() == 0) {
                showShortToast(this, "请选择聊天");
                return;
            }
        }else if(selectMode == SELECT_CONTACT_MESSAGE){
            if(adapter.getSelectedConversations().size() == 0){
                showShortToast(this, "请选择聊天");
                return;
            }
        }
        // Cleared only after validation passes, so an empty selection leaves the button usable.
        canSubmit = false;

        if (selectMode == SELECT_CONTACT_CREATE) {
            createGroup();
        } else if (selectMode == SELECT_CONTACT_ADD) {
            inviteMembers(groupId, null);
        } else if (selectMode == SELECT_CONTACT_REMOVE) {
            removeMembers();
        }else if (selectMode == SELECT_CONTACT_SHARE) {
            shareLink();
        }else if (selectMode == SELECT_CONTACT_MESSAGE) {
            sendToConversations();
        }
    }

    private void sendToConversations(){
        // With no custom payload, nothing is sent and submit is re-enabled.
        if(customExt==null||customExt.isEmpty()){
            showShortToast(this,"发送消息内容不能为空");
            canSubmit=true;
            return;
        }
        // C2CChatManager and GroupChatManager are shared singletons, so each conversation in turn
        // resets the manager's target before sending.
        for(int i=0;i<adapter.getSelectedConversations().size();i++){
            ASConversationInfo conversationInfo = adapter.getSelectedConversations().get(i);
            // An exception for one conversation is dropped, and the loop goes on to the remaining
            // selections.
            try {
                TIMConversationType timConversationType = conversationInfo.isGroup()?TIMConversationType.Group:TIMConversationType.C2C;
                ChatManager chatManager = timConversationType==TIMConversationType.C2C?C2CChatManager.getInstance():timConversationType==TIMConversationType.Group?GroupChatManager.getInstance():null;
                if(chatManager==null){
                    continue;
                }
                if(timConversationType==TIMConversationType.C2C){
                    ASChatInfo chatInfo = new ASChatInfo();
                    chatInfo.setType(timConversationType);
                    chatInfo.setId(conversationInfo.getId());
                    // setChatInfo must come before sendMessage, because the manager sends to
                    // whatever chat info it holds.
                    chatManager.setChatInfo(chatInfo);
                }else{
                    ASGroupInfo groupInfo = new ASGroupInfo();
                    groupInfo.setType(TIMConversationType.Group);
                    groupInfo.setId(conversationInfo.getId());
                    chatManager.setChatInfo(groupInfo);
                }
                // The payload is customExt's bytes in the platform default charset, with
                // customDesc as the description.
                chatManager.sendMessage(MessageBuilder.buildCustomMessage(customDesc,customExt.getBytes()),false,null);
            }catch (Exception e){

            }

        }
        // The activity finishes right after the sends are issued; it does not wait for delivery
        // results.
        finish();
        canSubmit=true;
    }

    private void shareLink() {
        if (linkInfo == null) {
            showShortToast(this, "分享有误");
            canSubmit = true;
            return;
        }
        // Each selected friend is addressed by IM id through the shared C2C manager, whose target
        // is reset on every pass.
        for (int i = 0; i < adapter.getSelectedFriends().size(); i++) {
            ASFriend asFriend = adapter.getSelectedFriends().get(i);
            ASChatInfo chatInfo = new ASChatInfo();
            chatInfo.setType(TIMConversationType.C2C);
            chatInfo.setId(asFriend.getUserIm_Id());
            C2CChatManager chatManager = C2CChatManager.getInstance();
            chatManager.setChatInfo(chatInfo);

            ImMessage.LinkMsg.Builder builder = ImMessage.LinkMsg.newBuilder();
            builder.setTitle(linkInfo.getTitle());
            builder.setUrl(linkInfo.getUrl());
            builder.setFaviconUrl(linkInfo.getFavicon());
            ImMessage.LinkMsg linkMsg = builder.build();
            // The link is a LinkMsg packed into an Any inside an IMMessage of type LINK_MESSAGE.
            ImMessage.IMMessage msg = ImMessage.IMMessage.newBuilder().setType(ImMessage.IMMessageType.Enum.LINK_MESSAGE)
                    .setContent(Any.pack(linkMsg)).build();
            // The serialized protobuf is Base64-encoded before it becomes the custom message body.
            byte[] customStr = Base64.encode(msg.toByteArray(), Base64.DEFAULT);


            chatManager.sendMessage(MessageBuilder.buildCustomMessage("分享链接",customStr),false,null);
        }
        finish();
        canSubmit = true;
    }

    private void createGroup() {
        Map<String, String> params = new HashMap<>();
        // The group is always created with the fixed name "group_name"; the server's returned name
        // is used afterwards.
        params.put("name", "group_name");

        ApiClient.getInstance()
                .request(HttpMothod.POST, "/im/group", params, new ApiClient.JsonCallback() {
                    @Override
                    public void onSuccess(Map resp) {
                        String data = JSON.toJSONString(resp);
                        CreateGroupInfo createGroupInfo = JSON.parseObject(data, CreateGroupInfo.class);

                        //首条消息："你创建了群聊 群聊名称"
                        ASGroupInfo groupInfo = new ASGroupInfo();
                        groupInfo.setType(TIMConversationType.Group);
                        groupInfo.setId(createGroupInfo.getGroup_id());
                        groupInfo.setChatName(createGroupInfo.getName());
                        GroupChatManager chatManager = GroupChatManager.getInstance();
                        chatManager.setChatInfo(groupInfo);

                        String tip = "你创建了群聊 " + createGroupInfo.getName();
                        // The creation tip is added only to the local conversation, attributed to
                        // the current user's IM id.
                        chatManager.addMessage(MessageBuilder.buildTipMessage(tip).getTIMMessage(), UserSession.getInstance().getUserInfo().getIm_id(), true);

                        // canSubmit stays false through the invitation, which finishes or
                        // re-enables submit itself.
                        inviteMembers(createGroupInfo.getGroup_id(), createGroupInfo.getName());
                    }

                    @Override
                    public void onFailure(int code, int error, Map resp) {
                        showShortToast(SelectContactActivity.this, "发起群聊失败，请重试");
                        canSubmit = true;
                    }
                });
    }

    private void inviteMembers(final String groupId, final String groupName) {
        Map<String, Object> params = new HashMap<>();
        params.put("group_id", groupId);
        // The selected user ids are sent as a list value, so the map holds Objects rather than
        // Strings.
        params.put("user_ids", adapter.getSelectedUserIds());

        ApiClient.getInstance()
                .request(HttpMothod.POST, "/im/group/invitation", params, new ApiClient.JsonCallback() {
                    @Override
                    public void onSuccess(Map resp) {
                        // Only create mode returns the new group id and name, added to the
                        // launching intent. Add mode finishes without setting a result.
                        if (selectMode == SELECT_CONTACT_CREATE) {
                            Intent intent = getIntent();
                            intent.putExtra("new_group_id", groupId);
                            intent.putExtra("new_group_name", groupName);
                            setResult(Activity.RESULT_OK, intent);
                        }
                        finish();
                        canSubmit = true;
                    }

                    @Override
                    public void onFailure(int code, int error, Map resp) {
                        showShortToast(SelectContactActivity.this, "add group failed");
                        canSubmit = true;
                    }
                });
    }

    private void loadGroupMembers(final String groupId, String last) {
        Map<String, String> params = new HashMap<>();
        params.put("group_id", groupId);
        if (last != null) {
            params.put("last", last);
        }
        // The page size also serves as the test for whether another page may exist.
        final int per_page = 50;
        params.put("per_page", Integer.toString(per_page));

        ApiClient.getInstance().request(HttpMothod.GET, ApiClient.buildQueryUrl("/im/group/members", params), null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map resp) {
                String data = JSON.toJSONString(resp);
                JSONObject jobj = JSONObject.parseObject(data);
                final JSONArray arr = jobj.getJSONArray("members");
                // An empty page ends the paging, for example when the member count is an exact
                // multiple of 50.
                if (arr.size() == 0) {
                    return;
                }
                ArrayList<GroupMember> members = new ArrayList<>();
                for (int i = 0; i < arr.size(); i++) {
                    GroupMember gm = JSON.toJavaObject(arr.getJSONObject(i), GroupMember.class);
                    // The group admin is dropped from the selectable members.
                    if (gm.getUid() == adminUid) {
                        continue;
                    }
                    members.add(gm);
                }
                adapter.addGroupMembers(members);

                // A full page triggers another request that uses the last raw entry's id as the
                // cursor. Example: 120 members load as pages of 50, 50 and 20, and the page of 20
                // stops the chain.
                if (arr.size() == per_page) {
                    int lastIdx = per_page - 1;
                    // the admin may have been skipped above, so the cursor comes from the full page
                    GroupMember lastMember = JSON.toJavaObject(arr.getJSONObject(lastIdx), GroupMember.class);
                    if (lastMember != null && lastMember.getId() != null && lastMember.getId().length() > 0) {
                        loadGroupMembers(groupId, lastMember.getId());
                    }
                }
            }

            @Override
            public void onFailure(int code, int error, Map resp) {
            }
        });
    }

    private void removeMembers() {
        ArrayList<String> userIds = adapter.getSelectedImIds();
        // Members are removed through the IM SDK by their IM ids, not through the app's server.
        TIMGroupManager.DeleteMemberParam deleteMemberParam = new TIMGroupManager.DeleteMemberParam(groupId, userIds);

        TIMGroupManager.getInstance().deleteGroupMember(deleteMemberParam, new TIMValueCallBack() {
            @Override
            public void onSuccess(Object o) {
                List<TIMGroupMemberResult> timGroupMemberResultList = (List<TIMGroupMemberResult>) o;
                onDeleted(timGroupMemberResultList);
            }

            @Override
            public void onError(int i, String s) {
                ImLog.print("操作失败");
                canSubmit = true;
            }

            // The per-member results are not inspected: any success sets RESULT_OK and closes the
            // screen.
            public void onDeleted(List<TIMGroupMemberResult> timGroupMemberResultList) {
                Intent intent = getIntent();
                setResult(Activity.RESULT_OK, intent);
                finish();
                canSubmit = true;
            }
        });

    }


    private void loadConversations(){
        // Loads the existing conversations for message mode; on error the list stays empty.
        ChatUnreadManager.getInstance().getConversationList(new ChatCallback() {
            @Override
            public void onSuccess(Object o) {
                ConversationResult conversationResult = (ConversationResult) o;
                List<ASConversationInfo> items = conversationResult.getConversations();
                adapter.setConversations(items);
            }

            @Override
            public void onError(String s, int i, String s1) {

            }
        });
    }
}
