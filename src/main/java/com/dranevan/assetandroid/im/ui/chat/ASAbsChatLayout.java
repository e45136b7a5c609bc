/*
 * Chat screen behaviour built on the title bar, message list and input views that the base layout
 * inflates. It wires their listeners, loads history, sends messages and opens the pages behind
 * message links, trade cards and custom messages. initListeners creates the message adapter and
 * registers the pop-menu, load-more, touch and input handlers; loading has to come after it,
 * because setDataProvider does nothing while the adapter is null. Subclasses supply the
 * ChatManager that loads, sends, deletes and is released. One-to-one sends first ask the server
 * whether peerUid is a friend, group sends go straight to the manager, and the manager is released
 * when the view leaves the window.
 */
package com.dranevan.assetandroid.im.ui.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.common.ASWebViewActivity;
import com.dranevan.assetandroid.activity.common.SampleWebActivity;
import com.dranevan.assetandroid.activity.im.TradeDetailActivity;
import com.dranevan.assetandroid.activity.person.InviteFriendBonusActivity;
import com.dranevan.assetandroid.im.messaging.ChatCallback;
import com.dranevan.assetandroid.im.messaging.MessageBuilder;
import com.dranevan.assetandroid.im.data.provider.ChatDataProvider;
import com.dranevan.assetandroid.im.messaging.sender.ChatManager;
import com.dranevan.assetandroid.im.data.provider.ConversationData;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.im.imutil.ImConfig;
import com.dranevan.assetandroid.im.thread.ImExecutor;
import com.dranevan.assetandroid.im.imutil.ImLog;
import com.dranevan.assetandroid.im.ui.chat.input.InputLayout;
import com.dranevan.assetandroid.im.ui.chat.message.MessageAdapter;
import com.dranevan.assetandroid.im.ui.chat.message.MessageLayout;
import com.dranevan.assetandroid.im.ui.chat.message.holder.TimedMessageHolder;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.Logger;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.util.HashMap;
import java.util.Map;

import pb.im.ImMessage;

/**
 * Also serves as the message holders' action listener, so link, trade and custom-message taps from
 * list rows arrive here.
 */
public abstract class ASAbsChatLayout extends ASChatLayoutUI implements TimedMessageHolder.MessageActionListener {

    /**
     * Null until initListeners runs, and created there only when the message list has no adapter
     * yet.
     */
    protected MessageAdapter messageAdapter;

    public ASAbsChatLayout(Context context) {
        super(context);
    }

    public ASAbsChatLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ASAbsChatLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Wires the message list and input panel; it is called at the end of initListeners, after the
     * adapter is attached.
     */
    private void initView() {
        getMessageLayout().setPopActionClickListener(new MessageLayout.OnPopActionClickListener() {
            @Override
            public void onCopyClick(int position, ASMessageInfo messageInfo) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard == null || messageInfo == null) {
                    return;
                }
                TIMMessage message = messageInfo.getTIMMessage();
                // Text is copied only when the message's first element is a text element; for any
                // other first element the clipboard is left untouched.
                if (message.getElement(0) instanceof TIMTextElem) {
                    ClipData clip = ClipData.newPlainText("message", ((TIMTextElem) message.getElement(0)).getText());
                    clipboard.setPrimaryClip(clip);
                }
            }

            @Override
            public void onSendMessageClick(ASMessageInfo messageInfo, boolean isSnapshotMsg) {
                sendChatMessage(messageInfo, isSnapshotMsg);
            }

            @Override
            public void onDeleteMessageClick(int position, ASMessageInfo messageInfo) {
                deleteMessage(position, messageInfo);
            }
        });

        getMessageLayout().setLoadMoreMessageHandler(new MessageLayout.OnLoadMoreHandler() {
            @Override
            public void loadMore() {
                loadMoreMessages();
            }
        });

        getMessageLayout().setEmptySpaceClickListener(new MessageLayout.OnEmptySpaceClickListener() {
            @Override
            public void onClick() {
                getInputLayout().hideSoftInput();
            }
        });

        // Intercept listener that only observes: it always returns false, so rows still receive
        // the touch. On a finger lift it hides the keyboard when the lift lands on empty list
        // space, or on a row that is a ViewGroup but lies outside all of that row's children.
        getMessageLayout().addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                boolean result = false;
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    View view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                    if (view == null) {
                        getInputLayout().hideSoftInput();
                    } else {
                        if (view instanceof ViewGroup) {
                            int count = ((ViewGroup) view).getChildCount();
                            View target = null;
                            // Raw coordinates are screen-based and so match getLocationOnScreen;
                            // getX and getY would be relative to the list.
                            float pointX = motionEvent.getRawX();
                            float pointY = motionEvent.getRawY();
                            // find the topmost child under the touch point
                            for (int i = count - 1; i >= 0; i--) {
                                View child = ((ViewGroup) view).getChildAt(i);
                                int[] locationImg = new int[2];
                                child.getLocationOnScreen(locationImg);
                                if (pointX >= locationImg[0] &&
                                        pointX <= locationImg[0] + child.getMeasuredWidth() &&
                                        pointY >= locationImg[1] &&
                                        pointY <= locationImg[1] + child.getMeasuredHeight()) {
                                    target = child;
                                    break;
                                }
                            }
                            if (target == null) {
                                getInputLayout().hideSoftInput();
                            }
                        }
                    }
                }
                return result;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });

        getInputLayout().setChatInputHandler(new InputLayout.InputStateListener() {
            @Override
            public void onScrollToBottom() {
                // post queues the scroll on the view's message queue instead of running it inside
                // the input callback.
                post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottom();
                    }
                });
            }

            @Override
            public void onPanelHidden() {

            }
        });
    }

    @Override
    public void initListeners() {
        getTitleBar().setOnLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow finishes the host only when the view's context is an Activity;
                // with any other context it does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });

        getInputLayout().setMessageHandler(new InputLayout.MessageSendListener() {
            @Override
            public void sendMessage(ASMessageInfo messageInfo) {
                // 发送消息回调
                sendChatMessage(messageInfo, false);
            }
        });

        // Only the first call creates and attaches an adapter and registers this layout as the
        // holder listener. Later calls reuse the list's adapter and leave messageAdapter as it
        // was.
        if (getMessageLayout().getAdapter() == null) {
            messageAdapter = new MessageAdapter();
            getMessageLayout().setAdapter(messageAdapter);
            messageAdapter.setHolderListener(this);
        }

        initView();
    }

    /**
     * In ASChatLayout this is null until setChatInfo has chosen a manager, which is why
     * releaseChatManager checks for null.
     */
    public abstract ChatManager getChatManager();

    public void scrollToBottom() {
        getMessageLayout().scrollToBottom();
    }

    /**
     * Binds a loaded conversation to the adapter. A call made before initListeners has created the
     * adapter is dropped.
     */
    public void setDataProvider(ChatDataProvider adapter) {
        if (messageAdapter != null) {
            messageAdapter.bindDataSource(adapter);
        }
    }

    @Override
    public void setParentLayout(Object parent) {

    }

    @Override
    public void loadMoreMessages() {
        // The paging anchor is the adapter's item at index 1. With an empty list the anchor stays
        // null, and the load callback then treats the result as a fresh conversation and rebinds
        // it. More history is always loaded from local storage.
        ASMessageInfo msgInfo = null;
        int cnt = messageAdapter.getItemCount();
        if (cnt > 0) {
            msgInfo = messageAdapter.getMessageAt(1);
        }
        loadMessages(msgInfo, true);
    }

    /**
     * Uses local storage when isLocal is set or cloud history is switched off in ImConfig, and the
     * cloud otherwise. In both branches only an unanchored load (info null) with non-null data
     * binds the returned ConversationData to the adapter; anchored loads leave the binding as it
     * is, and errors are only logged.
     */
    public void loadMessages(final ASMessageInfo info, boolean isLocal) {
        Logger.getInstance().logDebug("===loadMsg_初, 时间：" + System.currentTimeMillis());
        if (isLocal || !ImConfig.useCloudHistory) {
            getChatManager().loadLocalMessages(info, new ChatCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (info == null && data != null) {
                        setDataProvider((ConversationData) data);
                    }
                }

                @Override
                public void onError(String module, int errCode, String errMessage) {
                    ImLog.logError(errMessage);
                }
            });
        } else {
            getChatManager().loadCloudMessages(info, new ChatCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (info == null && data != null) {
                        setDataProvider((ConversationData) data);
                    }
                }

                @Override
                public void onError(String module, int errCode, String errMessage) {
                    ImLog.logError(errMessage);
                }
            });
        }
    }

    protected void deleteMessage(int position, ASMessageInfo messageInfo) {
        getChatManager().removeMessage(position, messageInfo);
    }

    @Override
    public void sendChatMessage(ASMessageInfo msgInfo, boolean isSnapshot) {
        if (!isGroupChat) {
            checkFriendAndSend(msgInfo, isSnapshot);
        } else {
            sendMessage(msgInfo, isSnapshot);
        }
    }

    @Override
    public void releaseChatManager() {
        if (getChatManager() != null) {
            getChatManager().release();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching the view from its window releases the current chat manager.
        releaseChatManager();
    }

    /**
     * Sends the message only if the /friends/exist reply lists exactly peerUid. Otherwise it puts
     * a local tip message, saying the user must be accepted as a friend first, into the
     * conversation through the chat manager with the current user's IM id, and the real message is
     * not sent. A failed request only logs the server's msg, or a fallback text when there is
     * none.
     */
    private void checkFriendAndSend(ASMessageInfo msgInfo, boolean isSnapshot) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", Long.toString(peerUid));
        ApiClient.getInstance().request(HttpMothod.GET,
                ApiClient.buildQueryUrl("/friends/exist", paramsMap),
                paramsMap,
                new ApiClient.JsonCallback() {
                    @Override
                    public void onSuccess(Map dataMap) {
                        JSONObject dataJson = JSONObject.parseObject(JSON.toJSONString(dataMap));
                        JSONArray friendArr = dataJson.getJSONArray("friends");
                        boolean hasFriend = false;
                        // Example: friends [peerUid] sends; an empty array does not, and neither
                        // does a two-entry array even if one entry matches.
                        if (friendArr.size() != 0) {
                            if (friendArr.size() == 1) {
                                if (friendArr.getLong(0).longValue() == peerUid) {
                                    hasFriend = true;
                                }
                            }
                        }
                        if (hasFriend) {
                            sendMessage(msgInfo, isSnapshot);
                        } else {
                            ASMessageInfo msgInfo = MessageBuilder.buildTipMessage("你还不是对方好友，通过好友请求后才能聊天");
                            TIMMessage timMessage = msgInfo.getTIMMessage();
                            getChatManager().sendLocalMessage(msgInfo, timMessage,
                                    UserSession.getInstance().getUserInfo().getIm_id(), true);
                        }
                    }

                    @Override
                    public void onFailure(int code, int subCode, Map dataMap) {
                        Object msg = dataMap != null ? dataMap.get("msg") : null;
                        ImLog.logError(msg != null ? msg.toString() : "消息发送失败，请稍后重试");
                    }
                });
    }

    /**
     * On success the manager's callback triggers a scroll to the bottom through ImExecutor; errors
     * are logged unless their code falls in the filtered set below.
     */
    private void sendMessage(ASMessageInfo msgInfo, boolean isSnapshot) {
        getChatManager().sendMessage(msgInfo, isSnapshot, new ChatCallback() {
            @Override
            public void onSuccess(Object data) {
                ImExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottom();
                    }
                });
            }

            @Override
            public void onError(String module, int errCode, String errMessage) {
                // Example: 120500, 10120 and 80001 are dropped without logging, while 10149 and
                // 125000 are logged, because the first range's upper bound is inclusive (<=
                // 124999) and the second's is exclusive (< 10149).
                if ((errCode >= 120001 && errCode <= 124999) || (errCode >= 10100 && errCode < 10149) || errCode == 80001) {
                    // these error codes are not shown
                } else {
                    ImLog.logError(errMessage);
                }
            }
        });
    }

    @Override
    public long getC2CUidFromParent() {
        // peerUid is 0 until a one-to-one setChatInfo resolves it from the friend database or from
        // the profile request.
        return peerUid;
    }

    @Override
    public void onLinkClicked(ImMessage.LinkMsg linkMsg) {
        // Dispatches on the link behaviour: OPEN_AN_ACCOUNT opens the plain web view,
        // HUA_XI_OPEN_AN_ACCOUNT opens it with the user id appended, INVITE_FRIEND opens the
        // invite screen, and any other link is resolved through the server by openLinkUrl with a
        // back label.
        if (linkMsg.getBehavior() == ImMessage.IMBehaviorType.Enum.OPEN_AN_ACCOUNT) {
            openWebView(linkMsg.getUrl());
        } else if (linkMsg.getBehavior() == ImMessage.IMBehaviorType.Enum.HUA_XI_OPEN_AN_ACCOUNT) {
            openWebViewWithTitle(linkMsg.getUrl());
        } else if (linkMsg.getBehavior() == ImMessage.IMBehaviorType.Enum.INVITE_FRIEND) {
            this.openInviteFriend();
        } else {
            openLinkUrl(linkMsg.getUrl(), linkMsg.getTitle(), "返回");
        }
    }

    @Override
    public void onMessageAction(String immessagebase64Str, ASMessageInfo msgInfo) {
        // Hands the base64 message and its sender to the app activity under a fixed event key. The
        // cast requires AppActivity.getContext() to return an AppActivity.
        HashMap paramsMap = new HashMap<>();
        paramsMap.put("immessagebase64Str", immessagebase64Str);
        paramsMap.put("other", msgInfo.getFromUser());
        AppActivity appActivity = (AppActivity) AppActivity.getContext();
        appActivity.finishOtherTaskAndSwitchCocosTask("EventKey_notifyUserClickCustomIMMsg", paramsMap);
    }

    @Override
    public void onTradeClicked(String tradeId) {
        // This method and the open helpers below cast the view's context to Activity, so they
        // throw a ClassCastException when the layout sits in any other context.
        Intent intent = new Intent((Activity) getContext(), TradeDetailActivity.class);
        intent.putExtra("TRADE_ID", tradeId);
        ((Activity) getContext()).startActivity(intent);
    }

    /**
     * Asks /common/url how to open a link; the query carries the URL encoded, but the page that
     * opens receives the raw url. A null url sends the query with no url parameter.
     */
    public void openLinkUrl(String url, final String title, final String backName) {
        final Map<String, String> modelMap = new HashMap<>();
        if (url != null) {
            modelMap.put("url", Uri.encode(url));
        }
        ApiClient.JsonCallback callback = new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(final Map dataMap) {
                // Example: a reply with type 1 opens openWebView(url), type 8 opens
                // openWebViewWithTitle(url), and type 3, no type or a failed request opens the
                // generic page with the title and back label.
                if (dataMap.containsKey("type") &&
                        ((Integer) dataMap.get("type")) == 1) {
                    // 弹出webView
                    openWebView(url);
                } else if (dataMap.containsKey("type") &&
                        ((Integer) dataMap.get("type")) == 8) {
                    // 开户
                    openWebViewWithTitle(url);
                } else {
                    openWebPage(url, title, backName);
                }
            }

            @Override
            public void onFailure(int code, int subCode, Map dataMap) {
                openWebPage(url, title, backName);
            }
        };
        ApiClient.getInstance().request(HttpMothod.GET, ApiClient.buildQueryUrl("/common/url", modelMap), null, callback);
    }

    private void openWebPage(String url, String title, String backName) {
        SampleWebActivity.openLinkWebPage((Activity) getContext(), url, title, backName, true, null);
    }

    private void openWebView(String url) {
        Intent intent = new Intent((Activity) getContext(), ASWebViewActivity.class);
        intent.putExtra("url", url);
        ((Activity) getContext()).startActivity(intent);
    }

    /**
     * Does nothing when no user info is loaded. The user id is appended with '&', so url is
     * expected to already carry a query string: path?a=1 becomes path?a=1&thirdUserId=42. The
     * title extra receives the original url.
     */
    private void openWebViewWithTitle(String url) {
        if (UserSession.getInstance().getUserInfo() == null) {
            return;
        }
        String tempUrl = url
                + "&thirdUserId=" + UserSession.getInstance().getUserInfo().getUid();
        Intent intent = new Intent((Activity) getContext(), ASWebViewActivity.class);
        intent.putExtra("url", tempUrl);
        intent.putExtra("title", url);
        ((Activity) getContext()).startActivity(intent);
    }

    private void openInviteFriend() {
        Intent intent = new Intent((Activity) getContext(), InviteFriendBonusActivity.class);
        ((Activity) getContext()).startActivity(intent);
    }
}
