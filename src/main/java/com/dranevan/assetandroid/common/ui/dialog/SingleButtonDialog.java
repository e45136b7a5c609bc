/*
 * Shows a centred dialog with a title and one button. The button's click is passed directly to the
 * caller's listener, and this class adds no dismiss of its own to that click. Text keeps the
 * layout's style unless bold is false, in which case both title and button are set to the normal
 * typeface.
 */
package com.dranevan.assetandroid.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dranevan.assetandroid.R;

public class SingleButtonDialog extends Dialog {
    private Context context;
    private View.OnClickListener buttonListener;
    private String title;
    private String buttonText;
    private boolean boldText;

    public SingleButtonDialog(Context context, String title, String btnText, View.OnClickListener listener, boolean bold) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.buttonListener = listener;
        this.title = title;
        this.buttonText = btnText;
        this.boldText = bold;
        initView();
    }

    public SingleButtonDialog(Context context, String title, String btnText, View.OnClickListener listener) {
        // Defaults to bold, which keeps the layout's own typeface.
        this(context, title, btnText, listener, true);
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_single, null);
        setContentView(view);

        ((TextView) view.findViewById(R.id.common_single_title)).setText(title);
        ((TextView) view.findViewById(R.id.common_single_btn)).setText(buttonText);
        // When true, nothing is changed, so bold comes from the layout itself.
        if (!boldText) {
            ((TextView) view.findViewById(R.id.common_single_title)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            ((TextView) view.findViewById(R.id.common_single_btn)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // A null listener leaves the button with no click action.
        view.findViewById(R.id.common_single_btn).setOnClickListener(buttonListener);

        // 设置点击外部可消失
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
    }
}
