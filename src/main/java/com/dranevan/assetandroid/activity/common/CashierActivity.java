/*
 * Pays the order string from the intent with PayTask on a background thread, then shows the
 * outcome and finishes with RESULT_PAID or RESULT_UNPAID. The PayTask result map reaches the main
 * thread through resultHandler as message 1, where handlePayResult reads its status. The back key
 * and the toolbar back views both go through an abandon prompt. Abandoning finishes without
 * setting a result, so the caller gets the default canceled code.
 */
package com.dranevan.assetandroid.activity.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.AliPayResult;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.util.DisplayUtil;
import com.dranevan.assetandroid.util.Logger;
import com.dranevan.assetandroid.util.NumberFormatUtil;

import java.util.Map;

public class CashierActivity extends ToolbarActivity{
    /**
     * Intent extra keys: the order string handed to PayTask and the amount string shown on screen.
     */
    public static String EXTRA_ALIPAY_ORDER = "ALIPAY_ORDER";
    public static String EXTRA_AMOUNT = "AMOUNT";

    /**
     * Set by finishWithResult; an abandoned payment sets neither.
     */
    public static int RESULT_PAID = 1;
    public static int RESULT_UNPAID = -1;

    private TextView amountView;
    private Button payButton;
    private String orderInfo;
    private String resultStatus;

    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    handlePayResult((Map<String, String>) msg.obj);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier);
        initializeToolbar(R.id.tb_cashier,0);
        initComonEventListener();
        amountView = findViewById(R.id.cashier_amount_tv);
        payButton = findViewById(R.id.cashier_start_pay_bt);
        payButton.setOnClickListener(this::onPayButtonClick);

        Intent intent = getIntent();
        orderInfo = intent.getStringExtra(EXTRA_ALIPAY_ORDER);
        String amount = intent.getStringExtra(EXTRA_AMOUNT);
        // Formatted once and shown both in the amount view and after the button title.
        String amountString = NumberFormatUtil.formatYuan(amount);
        amountView.setText(amountString);
        payButton.setText(String.format("%s %s", getResources().getString(R.string.cashier_alipay_button_title),amountString));
    }

    private void onPayButtonClick(View view){
        startPay();
    }

    /**
     * Both toolbar back views open the abandon prompt instead of the base handling; other ids go
     * to ToolbarActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tb_tv_back1:
            case R.id.tb_tv_back2:
                showAbandonDialog();
                break;
            default:
                super.onClick(v);
        }
    }

    private void startPay() {
        // A missing or empty order stops before any thread starts; the dialog has no dismiss
        // listener, so the screen stays open.
        if (TextUtils.isEmpty(orderInfo)){
            showResultDialog(this, getResources().getString(R.string.app_error_pay_params),null);
            return;
        }

        // payV2 returns its result directly, blocking the calling thread, so it runs on a new
        // thread, one per tap.
        Runnable payRunnable = () ->payInBackground();
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void payInBackground(){
        PayTask alipay = new PayTask(this);
        Map<String, String> result = alipay.payV2(orderInfo, true);
        Logger.getInstance().logInfo(result.toString());
        // Views can't be touched from this thread, so the map is posted to resultHandler, which
        // calls handlePayResult on the main thread.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        resultHandler.sendMessage(msg);
    }

    private void handlePayResult(Map<String,String> result){
        AliPayResult payResult = new AliPayResult(result);
        resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        final boolean paySuccess = TextUtils.equals(resultStatus, "9000");
        String message = paySuccess ? getResources().getString(R.string.pay_success):getResources().getString(R.string.pay_fail);
        // Any status other than "9000", including null, shows the failure text. Finishing is tied
        // to dismissal, so it happens however the dialog closes.
        showResultDialog(this, message, localDialog -> onResultDialogDismissed(paySuccess,localDialog));
    }

    private void onResultDialogDismissed(boolean paySuccess,DialogInterface dialog) {
        finishWithResult(paySuccess);
    }

    /**
     * The width is set after show() to 80% of the screen, so 864 px on a 1080 px wide screen.
     */
    private static void showResultDialog(Context context,String message,DialogInterface.OnDismissListener listener){
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message).
                setPositiveButton(context.getResources().getString(R.string.common_done),null).
                setOnDismissListener(listener).
                show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (int) (DisplayUtil.getScreenWidth(context) * 0.8);
            dialogWindow.setAttributes(lp);
        }
    }

    private void finishWithResult(boolean paySuccess){
        int resultCode = paySuccess? RESULT_PAID : RESULT_UNPAID;
        setResult(resultCode,null);
        finish();
    }


    /**
     * Continue only dismisses the prompt; the neutral abandon button finishes the activity.
     */
    private void showAbandonDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.payment_abandon_ask)).
                setPositiveButton(getResources().getString(R.string.payment_continue),null).
                setNeutralButton(getResources().getString(R.string.payment_abandon), (localDialog, i) -> onAbandonConfirmed(localDialog,i)).
                show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (int) (DisplayUtil.getScreenWidth(this) * 0.8);
            dialogWindow.setAttributes(lp);
        }
    }

    private void onAbandonConfirmed(DialogInterface dialog, int which){
        finish();
    }

    @Override
    public void onBackPressed() {
        showAbandonDialog();
    }
}
