/*
 * Shows the user's friend invitations in one RecyclerView, split into a pending section and a
 * history section, each opened by a header bean. onCreate seeds the two headers and then calls
 * loadInvites, which pages through GET /friends/invites. parseInvites places each result in the
 * right section using the pendingCount and historyCursor indexes. Accepting or refusing calls
 * respondToInvite, which posts the answer and on success moves the bean under the history header;
 * an acceptance also fetches the sender's profile, stores the friend locally and sends greeting
 * messages. The adapter is built on the invites list and is told to redraw after each change.
 */
package com.dranevan.assetandroid.activity.im;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.DatabaseManager;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.bean.ASFriend;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.bean.im.InviteBean;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.adapter.InviteAdapter;
import com.dranevan.assetandroid.common.ui.others.LoadMoreScrollListener;
import com.dranevan.assetandroid.im.bean.ASChatInfo;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.im.messaging.ChatCallback;
import com.dranevan.assetandroid.im.messaging.MessageBuilder;
import com.dranevan.assetandroid.im.messaging.conversation.ChatUnreadManager;
import com.dranevan.assetandroid.im.messaging.sender.C2CChatManager;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsInvitesActivity extends ToolbarActivity {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private InviteAdapter inviteAdapter;

    private Handler handler;

    /**
     * Number of pending invites. The history header always sits at index pendingCount + 1, so at 0
     * it is at index 1, right after the pending header.
     */
    private int pendingCount = 0;
    /**
     * Index of the last element of invites, starting at 1 (the history header). A pending insert
     * shifts everything after it, so both counters grow, while a history insert appends at the new
     * end. Example: [P, H] plus pending a gives [P, a, H] with cursor 2, then history b gives [P,
     * a, H, b] with cursor 3.
     */
    private int historyCursor = 1;
    // id of the last invite of the previous page, the cursor for the next one
    private String lastPageId;

    private C2CChatManager chatManager;

    private List<InviteBean> invites = new ArrayList<>();

    /**
     * Set once a page comes back empty; after that loadInvites returns at once, so further
     * scrolling sends no requests.
     */
    private boolean noMoreData = false;
    /**
     * Stops a second request from starting while one is in flight; both callbacks reset it.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_invites);
        initComonEventListener();

        initData();

        // The two header beans mark the sections. parseInvites relies on the list starting with
        // exactly these two entries, with the pending header at index 0.
        InviteBean beanPending = new InviteBean();
        InviteBean beanHistory = new InviteBean();
        beanPending.setHeader(true);
        beanHistory.setHeader(true);

        invites.add(beanPending);
        invites.add(beanHistory);


        // The views must exist before the first load, because loadInvites sets the footer state on
        // inviteAdapter.
        initViews();

        // null requests the first page, sent as an empty last id.
        loadInvites(null, false);
    }

    public void initData() {
        // The database is opened first because the next call uses it.
        DatabaseManager.getInstance().openDatabase();
        // 未读的邀请消息设置为已读
        DatabaseManager.getInstance().markFriendRequestsRead();

        ChatUnreadManager.getInstance().clearUnread();
    }

    private void initViews() {
        recyclerView = (RecyclerView)findViewById(R.id.invites_friends_rv);

        inviteAdapter = new InviteAdapter(this, invites);

        handler = new Handler();

        // 创建默认的线性LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // 设置Adapter
        recyclerView.setAdapter(inviteAdapter);

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.invites_friends_swipe);
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);

        // 设置下拉进度的主题颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light);

        // 设置下拉进度的背景颜色，默认就是白色的
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });

        recyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                // Posted to the main-thread Handler so the load runs after the scroll callback
                // returns. lastPageId carries the cursor left by the page already shown.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadInvites(lastPageId, false);
                    }
                });
            }
        });

        inviteAdapter.setActionListener(new InviteAdapter.InviteActionListener() {
            @Override
            public void onAccept(int position) {
                respondToInvite(true, position);
            }

            @Override
            public void onRefuse(int position) {
                respondToInvite(false, position);
            }
        });
    }

    private void loadInvites(String lastId, final boolean reload) {
        if(noMoreData || loading) {
            return;
        }
        loading = true;
        // footer状态: 1 加载中
        inviteAdapter.setFooterState(1);

        //lastid: 第一次传”“，以后传上一次返回数据的最后一项的id;
        lastId = lastId == null ? "" : lastId;
        final Map<String,String> params = new HashMap<>();
        params.put("per_page", "20");
        params.put("last", lastId);

        ApiClient.getInstance().request(HttpMothod.GET, ApiClient.buildQueryUrl("/friends/invites", params), null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map data) {
                // The callback delivers a Map, so it is re-serialised to JSON and parsed again for
                // fastjson to bind each item to InviteBean.
                String strJson = JSON.toJSONString(data);
                parseInvites(strJson);
                // 设置footer的状态: 2 加载完成
                inviteAdapter.setFooterState(2);

                inviteAdapter.notifyDataSetChanged();
                loading = false;
            }

            @Override
            public void onFailure(int statusCode, int code, Map error) {
                inviteAdapter.setFooterState(2);
                inviteAdapter.notifyDataSetChanged();
                loading = false;
            }
        });
    }

    private void parseInvites(String strJson) {
        JSONObject resultObj = JSONObject.parseObject(strJson);

        JSONArray invitesArr = resultObj.getJSONArray("invites");
        if(invitesArr.size() == 0) {
            // 没有更多数据
            noMoreData = true;
        }

        for (int i = 0; i<invitesArr.size(); i++) {
            JSONObject itemObj = invitesArr.getJSONObject(i);
            InviteBean item = JSON.toJavaObject(itemObj, InviteBean.class);
            lastPageId = item.getId();
            int approving = item.getApproving();
            // approving 0 means the invite is still pending; respondToInvite sets 1 for accepted
            // and 2 for refused, and any nonzero value goes to history.
            if(approving==0) {
                pendingCount++;
                historyCursor++;
                // Inserting at pendingCount puts each new pending item just above the history
                // header, so pending items keep server order.
                invites.add(pendingCount, item);
            }else{
                historyCursor++;
                // Appends at the end of the list, below the history header and the earlier history
                // items.
                invites.add(historyCursor, item);
            }
        }
    }

    private void respondToInvite(final boolean approve, final int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("approve", approve);
        // The bean itself is captured rather than the position, because the list may shift before
        // the response arrives.
        final InviteBean target = invites.get(position);
        final String inviteId = target.getId();
        final long senderUid = target.getSender().getUid();

        ApiClient.getInstance().request(HttpMothod.POST, "/friends/invites/" + inviteId, params, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map data) {
                InviteBean invite = target;
                // The bean's current index is looked up again, since inserts or other responses
                // may have moved it.
                int index = invites.indexOf(invite);
                // Skips a bean that has already been answered, such as a second tap whose request
                // also succeeded. It also skips an index of -1 (bean no longer in the list) or 0
                // (the pending header).
                if(invite.getApproving() != 0 || index < 1) {
                    return;
                }
                if(approve) {
                    //如果同意则填充好友列表
                    fetchUserAndSaveFriend(inviteId, senderUid);
                    invite.setApproving(1);
                }else {
                    invite.setApproving(2);
                }
                //移到历史列表并刷新Adapter
                invites.remove(index);
                pendingCount--;
                invites.add(pendingCount + 2, invite);
                inviteAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, int code, Map error) {
                Toast.makeText(FriendsInvitesActivity.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stores the friend keyed by the invite id, opening the database first as initData does.
     */
    private void saveFriendLocally(String inviteId, ASUserInfo user) {
        ASFriend friend = new ASFriend();
        friend.setId(inviteId);
        friend.setUser(user);

        DatabaseManager.getInstance().openDatabase();
        DatabaseManager.getInstance().saveFriend(friend);
    }

    private void fetchUserAndSaveFriend(final String inviteId, final long uid) {
        final Map<String, String> params = new HashMap<>();
        params.put("uid", Long.toString(uid));
        // Profile lookup for the accepted sender. A failure is ignored, so in that case no friend
        // is saved and no greeting is sent.
        ApiClient.getInstance().request(HttpMothod.GET, ApiClient.buildQueryUrl("/user/profile", params), params, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map data) {
                String userString = JSON.toJSONString(data);
                ASUserInfo user = JSON.parseObject(userString, ASUserInfo.class);
                saveFriendLocally(inviteId, user);
                sendGreeting(user);
            }

            @Override
            public void onFailure(int statusCode, int code, Map error) {

            }
        });
    }

    /**
     * Points the shared C2CChatManager at the new friend's C2C conversation, then sends two
     * messages through it. setChatInfo must come first because both sends use that target.
     */
    private void sendGreeting(ASUserInfo user) {
        ASChatInfo chatInfo = new ASChatInfo();
        chatInfo.setType(TIMConversationType.C2C);
        chatInfo.setId(user.getIm_id());
        chatInfo.setChatName(user.getNickname());

        String greetingText = "你已经添加了"+user.getNickname()+"，现在可以开始聊天了";
        // 发送聊天消息
        chatManager = C2CChatManager.getInstance();
        chatManager.setChatInfo(chatInfo);

        TIMMessage greetingMessage = MessageBuilder.buildTextMessage(greetingText).getTIMMessage();
        chatManager.sendMessage(greetingMessage, UserSession.getInstance().getUserInfo().getIm_id(), true);

        // 提示好友消息
        final ASMessageInfo replyInfo = MessageBuilder.buildTipMessage("我通过了你的好友验证请求，现在我们可以开始聊天了");
        // After the tip is sent successfully, remove() is called on its TIMMessage; a send error
        // is ignored.
        chatManager.sendMessage(replyInfo, false, new ChatCallback() {
            @Override
            public void onSuccess(Object data) {
                replyInfo.getTIMMessage().remove();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
            }
        });
    }
}
