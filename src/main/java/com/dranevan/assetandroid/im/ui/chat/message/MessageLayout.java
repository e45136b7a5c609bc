/*
 * Message list built on MessageLayoutUI that turns scroll, touch and long-press events into calls
 * on listeners the chat screen sets. When scrolling stops with the top row fully shown, it
 * refreshes the adapter header and asks the load-more handler for older messages. A finger lift
 * over no row reports an empty-space tap, and showItemMenu builds a popup whose choices go to the
 * pop-action listener. Row clicks are split: view and avatar clicks go to the screen's listener,
 * while link, store-message and C2C-uid calls go to the adapter's holderListener when one is
 * bound.
 */
package com.dranevan.assetandroid.im.ui.chat.message;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.im.ui.chat.message.holder.TimedMessageHolder;

import pb.im.ImMessage;

/**
 * 聊天消息列表：滚到顶部加载更多，点空白处收起输入，长按消息弹出复制/重发/删除菜单
 */
public class MessageLayout extends MessageLayoutUI {

    /**
     * While null, showItemMenu shows nothing.
     */
    private OnPopActionClickListener popActionClickListener;
    /**
     * Null turns off loading older messages.
     */
    private OnLoadMoreHandler loadMoreHandler;
    /**
     * Null ignores taps on empty space.
     */
    private OnEmptySpaceClickListener emptySpaceClickListener;

    public MessageLayout(Context context) {
        super(context);
    }

    public MessageLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds nothing when an adapter is bound; the inherited adapter field is read later, at each
     * link, store or scroll event.
     */
    @Override
    protected void bindAdapter(MessageAdapter adapter) {
    }

    public void setPopActionClickListener(OnPopActionClickListener listener) {
        this.popActionClickListener = listener;
    }

    public void setLoadMoreMessageHandler(OnLoadMoreHandler handler) {
        this.loadMoreHandler = handler;
    }

    public void setEmptySpaceClickListener(OnEmptySpaceClickListener listener) {
        this.emptySpaceClickListener = listener;
    }

    /**
     * 屏幕侧的两个回调；链接、商店卡片和邀请人转给适配器的 holderListener（聊天布局）
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Wraps the two-method screen listener in the fuller ItemClickListener that the rows call.
        setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemAction(View view, int position, ASMessageInfo messageInfo) {
                listener.onItemClick(view, position, messageInfo);
            }

            @Override
            public void onAvatarClick(View view, int position, ASMessageInfo messageInfo) {
                listener.onAvatarClick(view, position, messageInfo);
            }

            @Override
            public void onItemLongClick(View view, int position, ASMessageInfo messageInfo) {
                listener.onItemClick(view, position, messageInfo);
            }

            @Override
            public void onLinkClick(ImMessage.LinkMsg linkMsg) {
                // actionListener() is looked up on each click, so rows reach the adapter's current
                // holderListener; with no adapter or listener, the click is dropped.
                if (actionListener() != null) {
                    actionListener().onLinkClicked(linkMsg);
                }
            }

            @Override
            public void onStoreMessageClick(String immessagebase64Str, ASMessageInfo messageInfo) {
                if (actionListener() != null) {
                    actionListener().onMessageAction(immessagebase64Str, messageInfo);
                }
            }

            @Override
            public long getC2CUidFromParent() {
                // Answers 0 when no adapter or holderListener is set.
                return actionListener() != null ? actionListener().getC2CUidFromParent() : 0;
            }
        });
    }

    /**
     * Null when no adapter is bound or the adapter has no holderListener.
     */
    private TimedMessageHolder.MessageActionListener actionListener() {
        return adapter != null ? adapter.holderListener : null;
    }

    public void scrollToBottom() {
        // Skips an empty list, where itemCount - 1 would be -1; with 5 rows it scrolls to position
        // 4.
        if (getAdapter() != null && getAdapter().getItemCount() > 0) {
            scrollToPosition(getAdapter().getItemCount() - 1);
        }
    }

    /**
     * Every call scrolls to the last row, whatever position the list was at.
     */
    public void onDataChanged() {
        scrollToBottom();
    }

    /**
     * 滚到顶部时显示头部并加载更早的消息
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // the top is the header row in full view: collapsed to no height, it leaves canScrollVertically(-1) true
        if (state == RecyclerView.SCROLL_STATE_IDLE && ((android.support.v7.widget.LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0 && loadMoreHandler != null) {
            if (adapter != null) {
                // The header is refreshed before the handler loads; with no adapter bound, only
                // loadMore runs.
                adapter.refreshHeader();
            }
            loadMoreHandler.loadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only the finger lift counts, and only when no child row lies under that point, for
        // example a tap below the last message.
        if (e.getAction() == MotionEvent.ACTION_UP && emptySpaceClickListener != null
                && findChildViewUnder(e.getX(), e.getY()) == null) {
            emptySpaceClickListener.onClick();
        }
        // The event still reaches the superclass, so scrolling and row touches keep working.
        return super.onTouchEvent(e);
    }

    /**
     * 文本可复制，发送失败的可重发，都可删除
     */
    public void showItemMenu(final int position, final ASMessageInfo messageInfo, View anchor) {
        // With no message or no listener to act on, no menu is shown.
        if (messageInfo == null || popActionClickListener == null) {
            return;
        }
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        // Copy is added only for type 0 and resend only for status 3; delete is always added, so
        // the menu is never empty.
        if (messageInfo.getMsgType() == 0) {
            menu.getMenu().add(Menu.NONE, 1, Menu.NONE, "复制");
        }
        if (messageInfo.getStatus() == 3) {
            menu.getMenu().add(Menu.NONE, 2, Menu.NONE, "重发");
        }
        menu.getMenu().add(Menu.NONE, 3, Menu.NONE, "删除");
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Ids 1 and 2 map to copy and resend; any other id, which here can only be 3,
                // deletes.
                if (item.getItemId() == 1) {
                    popActionClickListener.onCopyClick(position, messageInfo);
                } else if (item.getItemId() == 2) {
                    // Resend passes true as isSnapshotMsg.
                    popActionClickListener.onSendMessageClick(messageInfo, true);
                } else {
                    popActionClickListener.onDeleteMessageClick(position, messageInfo);
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        menu.show();
    }

    /**
     * Gets the chosen action together with the row position and message from showItemMenu.
     */
    public interface OnPopActionClickListener {
        void onCopyClick(int position, ASMessageInfo messageInfo);

        void onSendMessageClick(ASMessageInfo messageInfo, boolean isSnapshotMsg);

        void onDeleteMessageClick(int position, ASMessageInfo messageInfo);
    }

    public interface OnLoadMoreHandler {
        void loadMore();
    }

    public interface OnEmptySpaceClickListener {
        void onClick();
    }

    public interface OnDataLoadListener {
    }

    /**
     * Screen-side listener given to setOnItemClickListener; rows reach it only through the
     * ItemClickListener wrapper built there.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, ASMessageInfo messageInfo);

        void onAvatarClick(View view, int position, ASMessageInfo messageInfo);
    }

    /**
     * 消息行使用的点击回调
     */
    public interface ItemClickListener {
        void onItemAction(View view, int position, ASMessageInfo messageInfo);

        void onAvatarClick(View view, int position, ASMessageInfo messageInfo);

        void onItemLongClick(View view, int position, ASMessageInfo messageInfo);

        void onLinkClick(ImMessage.LinkMsg linkMsg);

        void onStoreMessageClick(String immessagebase64Str, ASMessageInfo messageInfo);

        long getC2CUidFromParent();
    }
}
