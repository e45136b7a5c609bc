/*
 * Abstract base for the chat input bar: each constructor inflates the input layout into this view,
 * looks up the text field, the more button, the send button and the panel container, then calls
 * the subclass's initListeners to wire their behaviour.
 */
package com.dranevan.assetandroid.im.ui.chat.input;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranevan.assetandroid.R;

abstract class InputLayoutUI extends LinearLayout {
    protected EditText inputEdit;
    protected View morePanel;
    protected ImageView moreButton;
    protected Button sendButton;

    protected AppCompatActivity activity;

    public InputLayoutUI(Context context) {
        super(context);
        this.initViews();
    }

    public InputLayoutUI(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public InputLayoutUI(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    private void initViews() {
        // The view's context must be an AppCompatActivity; any other context, such as an
        // application context, fails this cast.
        this.activity = (AppCompatActivity) this.getContext();
        inflate(this.activity, R.layout.im_chat_input_layout, this);
        morePanel = this.findViewById(R.id.chat_input_group_more);
        moreButton = this.findViewById(R.id.chat_input_btn_more);
        sendButton = this.findViewById(R.id.chat_input_btn_send);
        inputEdit = this.findViewById(R.id.chat_input_et_message);
        // Runs while the base constructor is still executing, so field initializers of a subclass
        // have not run yet when initListeners is called.
        initListeners();
    }

    /**
     * 初始化监听
     */
    protected abstract void initListeners();
}
