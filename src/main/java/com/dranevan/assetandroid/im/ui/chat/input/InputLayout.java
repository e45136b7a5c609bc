/*
 * Chat input bar with a text field, a send button and a toggle that opens a panel holding an
 * image-picking fragment. A text watcher tracks whether the field holds any non-blank text. That
 * flag recolours the send button and decides whether a send happens. A send builds a text message
 * from the trimmed text, hands it to the MessageSendListener and clears the field; a picked image
 * is built into an image message and sent the same way. Opening the keyboard closes the panel and
 * opening the panel closes the keyboard, while an optional InputStateListener hears
 * scroll-to-bottom and panel-hidden events.
 */
package com.dranevan.assetandroid.im.ui.chat.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.im.imutil.ImLog;
import com.dranevan.assetandroid.im.messaging.ChatCallback;
import com.dranevan.assetandroid.im.messaging.MessageBuilder;

public class InputLayout extends InputLayoutUI implements TextWatcher, View.OnClickListener {

    /**
     * Receives built messages; when null, pressing send still clears non-blank text but nothing is
     * sent.
     */
    private MessageSendListener messageSendListener;

    /**
     * Optional; every call on it is null-checked, so leaving it unset only skips scroll and
     * panel-hidden notifications.
     */
    private InputStateListener inputStateListener;
    private String previousText;

    /**
     * True when the field holds any non-whitespace text; written only in afterTextChanged and read
     * by the send button.
     */
    private boolean hasText;
    /**
     * Last line count seen by afterTextChanged; starts at 0, and each change of it triggers a
     * scroll-to-bottom.
     */
    private int lineCount;
    /**
     * Fetched from the host activity the first time the panel opens, then reused.
     */
    private FragmentManager fragmentManager;
    /**
     * Built on the first panel opening and reused afterwards, so its media listener is attached
     * only once.
     */
    protected PhotoPickFragment moreFragment;

    public InputLayout(Context context) {
        super(context);
    }

    public InputLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InputLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 初始化监听
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initListeners() {
        // Runs from the base-class constructor after the views are looked up, so these view fields
        // are already set here.
        moreButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputEdit.addTextChangedListener(this);
        // Touching the field opens the keyboard and closes the panel; returning false lets the
        // EditText still take focus and place the cursor.
        inputEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard();
                return false;
            }
        });
        // This listener and the editor-action listener below both return false, so keys and IME
        // actions keep the EditText's default handling.
        inputEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps the watcher registered once, since initListeners already
        // added it at construction; a double add would fire every callback twice.
        inputEdit.removeTextChangedListener(this);
        inputEdit.addTextChangedListener(this);
        // Re-runs the blank check so hasText and the button colour match text set while the view
        // was detached.
        afterTextChanged(inputEdit.getText());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops text changes from reaching this layout; the watcher is added again
        // when the view is reattached.
        inputEdit.removeTextChangedListener(this);
    }

    public void setChatInputHandler(InputStateListener inputStateListener) {
        this.inputStateListener = inputStateListener;
    }

    public void setMessageHandler(MessageSendListener messageSendListener) {
        this.messageSendListener = messageSendListener;
    }

    /********************************🎃🎃🎃  view click listener  🎃🎃🎃👇 ********************************/

    @Override
    public void onClick(View v) {
        // If the panel is visible, the more button only hides it; otherwise it closes the keyboard
        // and fills and shows the panel.
        if (v.getId() == R.id.chat_input_btn_more) {
            if (morePanel.getVisibility() == View.VISIBLE) {
                morePanel.setVisibility(GONE);
            } else {
                morePanel.setVisibility(VISIBLE);
                // hideSoftInput also sets the panel GONE, so its final visibility comes from
                // showMorePanel, which makes it visible again.
                hideSoftInput();
                showMorePanel();
            }
        } else if (v.getId() == R.id.chat_input_btn_send) {
            // Blank or whitespace-only input is ignored entirely and the field is not cleared.
            if (hasText) {
                if (messageSendListener != null) {
                    // Leading and trailing whitespace is dropped, e.g. "  hi \n" is sent as "hi".
                    ASMessageInfo message = MessageBuilder.buildTextMessage(inputEdit.getText().toString().trim());
                    messageSendListener.sendMessage(message);
                }
                // Clearing fires afterTextChanged, which resets hasText and the button colour.
                inputEdit.setText("");
            }
        }
    }

    /**
     * 展示软键盘
     */
    private void showKeyboard() {
        // The panel is closed first so it never shows together with the keyboard.
        hideMorePanel();
        inputEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputEdit, 0);
        if (inputStateListener != null) {
            // The scroll request runs 200 ms after the keyboard is requested, not immediately.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputStateListener.onScrollToBottom();
                }
            }, 200);
        }
    }

    /**
     * 隐藏软键盘、更多面板
     */
    public void hideSoftInput() {
        // Public so callers can collapse both keyboard and panel at once; onPanelHidden fires on
        // every call.
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        inputEdit.clearFocus();
        if (inputStateListener != null) {
            inputStateListener.onPanelHidden();
        }
        hideMorePanel();
    }

    /**
     * 加载更多面板
     */
    private void showMorePanel() {
        if (fragmentManager == null) {
            fragmentManager = activity.getSupportFragmentManager();
        }
        if (moreFragment == null) {
            moreFragment = new PhotoPickFragment();
            moreFragment.setMediaListener(new ChatCallback() {
                @Override
                public void onPicked(Object object) {
                    // The picker reports the chosen image as a Uri, which this cast relies on.
                    Uri uri = (Uri) object;
                    ASMessageInfo message = MessageBuilder.buildImageMessage(uri, true);
                    if (messageSendListener != null) {
                        messageSendListener.sendMessage(message);
                        // After a send both keyboard and panel close; with no listener nothing is
                        // sent and the panel stays open.
                        hideSoftInput();
                    }
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    ImLog.logError(errMsg);
                }
            });
        }
        // This hides the panel too, so the next line must make it visible again.
        hideSoftInput();
        morePanel.setVisibility(VISIBLE);
        // replace puts this one fragment into the panel container in place of whatever is there,
        // and commitAllowingStateLoss lets the commit go through even after the activity's state
        // was saved.
        fragmentManager.beginTransaction().replace(R.id.chat_input_group_more,
                moreFragment).commitAllowingStateLoss();
        if (inputStateListener != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputStateListener.onScrollToBottom();
                }
            }, 100);
        }
    }

    /**
     * 隐藏更多面板
     */
    private void hideMorePanel() {
        morePanel.setVisibility(GONE);
    }

    /********************************🎃🎃🎃  view click listener  🎃🎃🎃👆 ********************************/

    /********************************🐦🐦🐦  edit text  🐦🐦🐦👇 ********************************/

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text counts as empty, e.g. "   " gives hasText false and the colorBg5
        // background.
        if (TextUtils.isEmpty(s.toString().trim())) {
            hasText = false;
            sendButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBg5));
        } else {
            hasText = true;
            sendButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLightBlue));
            // Scrolls only when the line count changes, e.g. wrapping from 1 to 2 lines, not on
            // each keystroke; blank text leaves lineCount as it was, so the next text compares
            // against that old count.
            if (inputEdit.getLineCount() != lineCount) {
                lineCount = inputEdit.getLineCount();
                if (inputStateListener != null) {
                    inputStateListener.onScrollToBottom();
                }
            }
        }
    }

    /********************************🐦🐦🐦  edit text  🐦🐦🐦👆 ********************************/

    /************************ 🔖🔖🔖 支持外部操作 🔖🔖🔖  👇 ****************************/

    /**
     * 获取输入框中的文本
     */
    public String getInputText() {
        // Returns the raw, untrimmed text, unlike the trimmed text that send uses.
        return inputEdit.getText().toString();
    }

    public void setInputText(String text) {
        // Fires the text watcher, so hasText and the send button update as if the text were typed.
        inputEdit.setText(text);
    }

    public interface MessageSendListener {
        void sendMessage(ASMessageInfo message);
    }

    /**
     * onPanelHidden fires on each hideSoftInput; onScrollToBottom fires after the keyboard or
     * panel opens and when the line count changes.
     */
    public interface InputStateListener {
        void onPanelHidden();

        void onScrollToBottom();
    }
}
