/*
 * Shows the message history of the one-to-one IM conversation with the peer "asset:admin" and
 * opens the item a message refers to. On creation it marks the conversation read and requests the
 * first page of 50 messages. Scrolling to the end requests the next page, anchored on the last
 * loaded message. The hasMore and loading flags gate paging. Taps on an avatar are forwarded to
 * the JS layer, and taps on an item open either a moment, fetched first, or a summary detail
 * screen.
 */
package com.dranevan.assetandroid.activity.summary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.moments.MomentsDetailImageActivity;
import com.dranevan.assetandroid.activity.moments.MomentsDetailLinkActivity;
import com.dranevan.assetandroid.bean.summary.RespSummeryListBean;
import com.dranevan.assetandroid.common.adapter.HistoryAdapter;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.others.LoadMoreScrollListener;
import com.dranevan.assetandroid.im.imutil.ImLog;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.Logger;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HistoryMsgActivity extends ToolbarActivity {

    private RecyclerView messageList;
    private HistoryAdapter messageAdapter;
    /**
     * The adapter was given this same list, so appending here and notifying the adapter is enough
     * to show new pages.
     */
    private ArrayList<TIMMessage> messages = new ArrayList<>();
    private Handler handler;
    /**
     * hasMore turns false once a page returns fewer than 50 messages; loading blocks a second
     * request while one is pending.
     */
    private boolean hasMore = true;
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_msg);
        initComonEventListener();
        initMessageList();
        markMessagesRead();
        loadHistory(null);
    }

    private void initMessageList() {
        messageList = (RecyclerView) findViewById(R.id.history_msp_rv);
        messageAdapter = new HistoryAdapter(this, messages);
        handler = new Handler();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messageList.setLayoutManager(linearLayoutManager);
        messageList.setAdapter(messageAdapter);

        messageList.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                // Posting defers the check to the handler rather than running it inside the scroll
                // callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (hasMore && !loading) {
                            // The last loaded message becomes the anchor for the next page.
                            TIMMessage lastMsg = messages.get(messages.size() - 1);
                            loadHistory(lastMsg);
                        }
                    }
                });
            }
        });

        messageAdapter.setListener(new HistoryAdapter.HistoryActionListener() {
            @Override
            public void onUserClick(long uid) {
                // 通知 js 头像被点击了
                AppActivity activity = (AppActivity) AppActivity.getContext();
                activity.js_notifyUserClickedOtherAvatar(HistoryMsgActivity.this, uid,
                        null);
            }

            @Override
            public void onSummaryClick(String summaryId, int summeryType) {
                handleItemClick(summaryId, summeryType);
            }
        });
    }

    private void loadHistory(TIMMessage lastMsg) {
        TIMConversation conversation = TIMManager.getInstance().getConversation(
                TIMConversationType.C2C,
                "asset:admin");

        loading = true;
        // Passing null for lastMsg asks for the first page; otherwise the page continues from that
        // message.
        conversation.getMessage(50, lastMsg, new TIMValueCallBack() {
            @Override
            public void onError(int code, String desc) {
                // An error leaves hasMore as it was, so a later scroll to the end tries again.
                loading = false;
                ImLog.error("HistoryMsgActivity", "getMessage failed, code = " + code + ", desc = " + desc);
                showShortToast(HistoryMsgActivity.this, "加载历史消息失败");
            }

            @Override
            public void onSuccess(Object msgs) {
                loading = false;
                List<TIMMessage> msg = (List<TIMMessage>) msgs;

                // For example, pages of 50, 50 and 12 messages load 112 in all, and the third page
                // ends paging.
                if (msg.size() < 50) {
                    hasMore = false;
                }

                if (msg.size() > 0) {
                    messages.addAll(msg);
                    messageAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    private void markMessagesRead() {
        final TIMConversation conversation = TIMManager.getInstance().getConversation(
                TIMConversationType.C2C,
                "asset:admin");

        // The unread count is logged before and after marking, so the two values can be compared
        // in the log.
        Logger.getInstance().logDebug("setMsgRead 前 unreadCount = " + conversation.getUnreadMessageNum());

        conversation.setReadMessage(null, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                ImLog.error("HistoryMsgActivity", "setReadMessage failed, code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess() {
                ImLog.info("HistoryMsgActivity", " setReadMessage success, unReadCount = " + conversation.getUnreadMessageNum());
            }
        });

    }

    /**
     * Type 1 needs a network fetch to decide which moment screen to open; type 2 opens the summary
     * detail directly with its id; any other type only shows a toast.
     */
    private void handleItemClick(String summaryId, int summeryType) {
        switch (summeryType) {
            case 1: // 时刻
                openMoment(summaryId);
                break;
            case 2: // 总结
                Intent intent = new Intent(HistoryMsgActivity.this, SummaryDetail2Activity.class);
                intent.putExtra("SUMMARY_ID", summaryId);
                startActivity(intent);
                break;
            default:
                showShortToast(HistoryMsgActivity.this, "该类型详情暂不支持打开");
        }
    }

    /**
     * 查看时刻详情
     */
    protected void openMoment(final String momentId) {
        ApiClient.getInstance().request(HttpMothod.GET, "/moments/" + momentId, null, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int code, int errCode, Map responseMap) {
                showShortToast(HistoryMsgActivity.this, "内容资源不存在");
            }

            @Override
            public void onSuccess(Map responseMap) {
                // The response map is turned back into a JSON string and parsed into the bean only
                // to read its type, and the same string is handed to the detail screen. Types
                // other than 1 and 3 open nothing.
                String s = JSON.toJSONString(responseMap);
                RespSummeryListBean moments = JSON.parseObject(s, RespSummeryListBean.class);
                if (moments.getType() == 1) { //图片
                    MomentsDetailImageActivity.start(HistoryMsgActivity.this, momentId, s);
                } else if (moments.getType() == 3) { //链接
                    MomentsDetailLinkActivity.start(HistoryMsgActivity.this, momentId, s);
                }
            }
        });
    }

}
