/*
 * Shows a centred waiting dialog with a message and a frame animation, and an outside touch does
 * not close it. startLoading shows the dialog and then starts the animation, and stopLoading stops
 * the animation and then dismisses, so the two calls bracket a long-running operation. setMessage
 * can change the text at any time after construction.
 */
package com.dranevan.assetandroid.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevan.assetandroid.R;

public class WaitingLoginDialog extends Dialog {
    private Context context;
    private String message;

    private TextView messageView;

    private AnimationDrawable loadingAnimation;

    public WaitingLoginDialog(Context context, String message) {
        super(context, R.style.BottomDimDialog);
        this.context = context;
        this.message = message;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_waiting_login, null);
        setContentView(contentView);
        messageView = contentView.findViewById(R.id.waiting_login_tv);
        // Guards against a layout without the message view; the text is then only stored.
        if (messageView != null) {
            messageView.setText(message);
        }

        // Assumes the image's background is an AnimationDrawable; the cast throws otherwise.
        loadingAnimation = (AnimationDrawable) ((ImageView) contentView.findViewById(R.id.waiting_login_iv)).getBackground();

        // 点击外部不消失
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
    }

    public void startLoading() {
        show();
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
    }

    /**
     * Stops the animation before dismissing, so it does not keep running while hidden.
     */
    public void stopLoading() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        dismiss();
    }

    /**
     * The new text is kept in the field as well, so it stays in step with what the view shows.
     */
    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(this.message);
        }
    }
}
