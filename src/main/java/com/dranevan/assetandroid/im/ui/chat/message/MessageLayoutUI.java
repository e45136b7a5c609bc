/*
 * Abstract RecyclerView base for the chat message list: it sets up a vertical linear layout,
 * declares message and selection lists, and forwards appearance settings to a MessageStyle. Every
 * instance holds the same static MessageStyle object, so setting an avatar, bubble or font colour
 * through any list changes it for all of them. setAdapter installs the adapter on the
 * RecyclerView, stores it, then calls the subclass's bindAdapter. The item-click getter and setter
 * go through that stored adapter, so they need setAdapter to have run first.
 */
package com.dranevan.assetandroid.im.ui.chat.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dranevan.assetandroid.ASApplication;
import com.dranevan.assetandroid.util.DisplayUtil;
import com.dranevan.assetandroid.im.message.Message2;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageLayoutUI extends RecyclerView {
    /**
     * Null until setAdapter is called.
     */
    protected MessageAdapter adapter;
    protected MessageLayout.ItemClickListener itemClickListener;
    protected MessageLayout.OnLoadMoreHandler itemLongClickListener;
    protected MessageLayout.OnEmptySpaceClickListener avatarClickListener;
    protected MessageLayout.OnDataLoadListener dataLoadListener;

    /**
     * Both lists start empty; this class only declares them.
     */
    protected List<Message2> messages = new ArrayList<>();
    protected List<Message2> selectedMessages = new ArrayList<>();

    /**
     * Shared by every instance, so each setter below acts on all lists at once.
     */
    private MessageStyle style = MessageStyle.getInstance();

    public MessageLayoutUI(Context context) {
        super(context);
        this.initLayout();
    }

    public MessageLayoutUI(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initLayout();
    }

    public MessageLayoutUI(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initLayout();
    }

    private void initLayout() {
        this.setLayoutFrozen(false);
        // A cache size of 0 keeps no off-screen item views aside, so items scrolled back into view
        // come from the pool and are rebound; fixed size tells RecyclerView its own bounds don't
        // depend on the adapter's contents.
        this.setItemViewCacheSize(0);
        this.setHasFixedSize(true);
        this.setFocusableInTouchMode(false);
        // 创建布局管理
        LinearLayoutManager manager = new LinearLayoutManager(this.getContext());
        // 设置为垂直布局，这也是默认的
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // 设置布局管理器
        this.setLayoutManager(manager);
    }

    /**
     * 获取/设置头像大小
     */
    public void setAvatarSize(int[] avatarSize) {
        style.setAvatarSize(avatarSize);
    }

    public int[] getAvatarSize() {
        return this.style.getAvatarSize();
    }

    /**
     * 获取/设置头像
     */
    public int getAvatar() {
        return this.style.getAvatar();
    }

    public void setAvatar(int avatarResource) {
        this.style.setAvatar(avatarResource);
    }

    /**
     * 获取/设置聊天气泡背景
     */
    public Drawable getRightBubble() {
        return this.style.getRightBubble();
    }

    public void setRightBubble(Drawable rightBubble) {
        this.style.setRightBubble(rightBubble);
    }

    public Drawable getLeftBubble() {
        return this.style.getLeftBubble();
    }

    public void setLeftBubble(Drawable leftBubble) {
        this.style.setLeftBubble(leftBubble);
    }

    /**
     * 获取/设置聊天发出方文字颜色
     */
    public int getRightChatContentFontColor() {
        return this.style.getRightFontColor();
    }

    public void setRightChatContentFontColor(int rightChatContentFontColor) {
        this.style.setRightFontColor(rightChatContentFontColor);
    }

    public int getLeftChatContentFontColor() {
        return this.style.getLeftFontColor();
    }

    public void setLeftChatContentFontColor(int leftChatContentFontColor) {
        this.style.setLeftFontColor(leftChatContentFontColor);
    }

    /********************* 基础业务组件 *********************/

    /**
     * 允许完成item的点击事件
     */
    public MessageLayout.ItemClickListener getOnItemClickListener() {
        // Throws NullPointerException if no adapter has been set yet.
        return this.adapter.getClickListener();
    }

    public void setAdapter(MessageAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
        // The adapter is stored before bindAdapter runs, so the subclass and the click-listener
        // methods see the same one.
        this.bindAdapter(adapter);
    }

    public void setOnItemClickListener(MessageLayout.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        // Also needs setAdapter first; the listener is kept here and also handed to the adapter.
        this.adapter.setClickListener(itemClickListener);
    }

    /**
     * 外部提供的MessageAdapter
     */
    protected abstract void bindAdapter(MessageAdapter adapter);

    /********************* 方便组装数据 *********************/

    /**
     * 消息列表的基础样式
     * <p>
     * 不涉及业务功能只负责值得初始化
     */
    public static class MessageStyle {
        /**
         * Created eagerly when the class loads.
         */
        private static MessageStyle instance = new MessageStyle();

        /**
         * Null until a valid two-element size is set, so getAvatarSize can return null.
         */
        private int[] avatarSize = null;

        /**
         * A resource id, 0 until set; the bubbles below stay null and the font colours 0 until
         * set.
         */
        private int avatar;

        private Drawable rightBubble;

        private Drawable leftBubble;

        private int rightFontColor;

        private int leftFontColor;

        private MessageStyle() {
        }

        public static MessageStyle getInstance() {
            if (MessageStyle.instance == null) {
                MessageStyle.instance = new MessageStyle();
            }
            return instance;
        }

        public void setAvatarSize(int[] avatarSize) {
            // Arrays that are null or not exactly two long are ignored and keep the previous size;
            // valid entries are treated as dp and passed through DisplayUtil.dpToPx, width and
            // height separately.
            if (avatarSize != null && avatarSize.length == 2) {
                // A fresh array is stored, so later writes to the caller's array don't reach the
                // style.
                this.avatarSize = new int[2];
                this.avatarSize[0] = DisplayUtil.dpToPx(ASApplication.getAppContext(), avatarSize[0]);
                this.avatarSize[1] = DisplayUtil.dpToPx(ASApplication.getAppContext(), avatarSize[1]);
            }
        }

        public int[] getAvatarSize() {
            // Returns the stored array itself, so a caller writing into it changes the shared
            // style.
            return this.avatarSize;
        }

        public int getAvatar() {
            return this.avatar;
        }

        public void setAvatar(int avatarResource) {
            this.avatar = avatarResource;
        }

        public Drawable getRightBubble() {
            return this.rightBubble;
        }

        public void setRightBubble(Drawable rightBubble) {
            this.rightBubble = rightBubble;
        }

        public Drawable getLeftBubble() {
            return this.leftBubble;
        }

        public void setLeftBubble(Drawable leftBubble) {
            this.leftBubble = leftBubble;
        }

        public int getRightFontColor() {
            return this.rightFontColor;
        }

        public void setRightFontColor(int rightFontColor) {
            this.rightFontColor = rightFontColor;
        }

        public int getLeftFontColor() {
            return this.leftFontColor;
        }

        public void setLeftFontColor(int leftFontColor) {
            this.leftFontColor = leftFontColor;
        }
    }
}
