/*
 * Shows a centred payment confirmation for one of four paid actions, with the formatted amount, a
 * product label chosen by type and a fee line. Pressing pay disables the button, hides the close
 * icon and posts params to a type-dependent path, inserting targetId into the path for types 3 and
 * 4. On success the caller's listener is told first, then the after-pay layout shows, the loading
 * animation runs, and the dialog dismisses itself 1250 ms later. On failure the listener is told,
 * and the button and close icon come back. showPayment restores the before-pay state so the dialog
 * can be shown again.
 */
package com.dranevan.assetandroid.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.NumberFormatUtil;

import java.util.Map;

public class PaymentDialog extends Dialog {
    private RelativeLayout beforePayLayout;
    private RelativeLayout afterPayLayout;
    private ImageView closeButton;
    private Button payButton;
    private ImageView loadingView;
    private AnimationDrawable loadingAnimation;

    /**
     * Indexed by type - 1, so types 1 to 4 each pick one label.
     */
    private final String[] productNames = new String[]{"添加朋友", "加入群聊", "评论文章", "评论文章"};
    private Context context;
    private int type;
    private String amount;
    private String bargainFee;
    private Map params;
    private Object targetId;
    private PaymentResultListener listener;

    public PaymentDialog(Context context, int type, String amount, String bargainFee, Map params, Object targetId, PaymentResultListener listen) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.type = type;
        this.amount = amount;
        this.bargainFee = bargainFee;
        this.params = params;
        this.targetId = targetId;
        this.listener = listen;
        initView();
    }

    /**
     * Replaces the body and target used by the next submit, because the path and request are built
     * only when pay is pressed.
     */
    public void setParams(Map params, Object targetId) {
       this.params = params;
       this.targetId = targetId;
    }

    private void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_acc_pay, null);
        setContentView(contentView);
        TextView amount = contentView.findViewById(R.id.dialog_acc_pay_tv_amount);
        // A null amount shows "0.000"; otherwise NumberFormatUtil formats it to three decimals.
        amount.setText(this.amount == null ? "0.000" : NumberFormatUtil.formatThreeDecimals(this.amount));

        String productString;
        // The range check keeps type - 1 inside productNames; other types leave the layout's
        // default label.
        if (type > 0 && type < 5) {
            TextView title = contentView.findViewById(R.id.dialog_acc_pay_tv_product_value);
            title.setText(productNames[type-1]);
        }
        // The fee label is the payment_bargainfee string followed directly by bargainFee. A null
        // fee adds nothing.
        productString = String.format("%s%s", context.getString(R.string.payment_bargainfee), bargainFee == null ? "" : bargainFee);
        TextView bargainFeeView = contentView.findViewById(R.id.dialog_acc_tv_bargainfee);
        bargainFeeView.setText(productString);

        beforePayLayout = contentView.findViewById(R.id.dialog_acc_pay_rl_before_pay);
        afterPayLayout = contentView.findViewById(R.id.dialog_acc_pay_rl_after_pay);
        payButton = contentView.findViewById(R.id.dialog_acc_pay_btn);
        closeButton = contentView.findViewById(R.id.dialog_acc_pay_iv);
        loadingView = contentView.findViewById(R.id.dialog_acc_pay_iv_loading);
        // Assumes the loading view's background is an AnimationDrawable; the cast throws
        // otherwise.
        loadingAnimation = (AnimationDrawable) loadingView.getBackground();
        closeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        payButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second tap while the request is in flight; showPayment or a failure
                // re-enables it.
                payButton.setClickable(false);
                closeButton.setVisibility(View.GONE);
                submit();
            }
        });

        // 设置点击外部可消失
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
    }

    /**
     * Resets the views changed by a previous pay attempt before showing.
     */
    public void showPayment() {
        beforePayLayout.setVisibility(View.VISIBLE);
        afterPayLayout.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        payButton.setClickable(true);
        show();
    }

    private void submit() {
        HttpMothod method = HttpMothod.POST;
        String path = null;
        // Types outside 1 to 4 leave path null.
        switch (type) {
            case 1:
                path = "/friends/invites";
                break;
            case 2:
                path = "/im/group/application";
                break;
            case 3:
                // targetId is formatted through its toString, so a target of 42 gives
                // "/moments/42/comments".
                path = String.format("/moments/%s/comments", targetId);
                break;
            case 4:
                path = String.format("/summaries/v2/%s/comments", targetId);
                break;
        }

        ApiClient.getInstance().request(method, path, params, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map data) {
                // The listener is notified before the success animation starts.
                listener.onSuccess(data);

                beforePayLayout.setVisibility(View.INVISIBLE);
                afterPayLayout.setVisibility(View.VISIBLE);
                if (loadingAnimation != null) {
                    loadingAnimation.start();
                }
                // Posting through the view runs the dismiss on the UI thread 1250 ms later,
                // leaving the animation visible until then.
                loadingView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 1250);
            }

            @Override
            public void onFailure(int code, int errMsgRes, Map error) {
                // Re-enables paying so the user can retry after the listener has handled the
                // error.
                payButton.setClickable(true);
                listener.onFailure(code, errMsgRes, error);
                payButton.setClickable(true);

                closeButton.setVisibility(View.VISIBLE);
            }
        });
    }

    public interface PaymentResultListener {
        void onSuccess(Map data);
        void onFailure(int code, int errMsgRes, Map error);
    }
}
