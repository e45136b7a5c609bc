/*
 * Base for payment screens: it keeps a Wallet fetched from GET /wallet and offers a one-button
 * message dialog and a PaymentDialog launcher. Subclasses implement
 * PaymentDialog.PaymentResultListener and pass a listener to showPayDialog.
 */
package com.dranevan.assetandroid.activity.common;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.bean.financial.Wallet;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.dialog.PaymentDialog;
import com.dranevan.assetandroid.common.ui.dialog.SingleButtonDialog;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.Logger;

import java.util.Map;

public abstract class AccPayActivity extends ToolbarActivity implements PaymentDialog.PaymentResultListener {

    protected Wallet wallet;
    protected PaymentDialog payDialog;
    protected SingleButtonDialog confirmDialog;

    /**
     * A confirm dialog already showing is dismissed first so only one is on screen; its button
     * only dismisses it.
     */
    protected void showConfirmDialog(String message, String confirmText){
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = new SingleButtonDialog(
                    this,
                    message,
                    confirmText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                }
            });
        confirmDialog.show();
    }

    protected void showPayDialog(int type, String amount, String fee, Map payParam, Object listenParam, PaymentDialog.PaymentResultListener listener) {
        // Each call replaces payDialog; payParam and listenParam are passed to PaymentDialog as
        // given.
        payDialog = new PaymentDialog(this, type, amount, fee, payParam, listenParam, listener);
        payDialog.showPayment();
    }

    /**
     * Asynchronous: wallet keeps its old value (null at first) until the request succeeds. The
     * response map goes through JSON text to bind it to Wallet, and failures are only logged.
     */
    protected void fetchWallet() {
        ApiClient.getInstance().request(HttpMothod.GET, "/wallet", null, new ApiClient.JsonCallback() {
            @Override
            public void onFailure(int httpCode, int errorCode, Map resp400Map) {
                Logger.getInstance().logDebug("onFail() called with: statusCode = [" + httpCode + "], errorCode = [" + errorCode + "], respMap = [" + resp400Map + "]");
            }

            @Override
            public void onSuccess(Map respMap) {
                String jasonString = JSON.toJSONString(respMap);
                wallet = JSON.parseObject(jasonString, Wallet.class);
            }
        });
    }

}
