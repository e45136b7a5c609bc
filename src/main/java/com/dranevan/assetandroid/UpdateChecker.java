/*
 * Static helpers that queue three server requests through ApiClient and handle each reply in a
 * callback. The bargain fee and the version business list are parsed with fastjson and stored in
 * AppState. The latest-version check may show an update dialog. Every request's failure callback
 * only logs. In the dialog, confirm opens the update URL with an ACTION_VIEW intent, and cancel,
 * which is hidden for forced updates, dismisses it. Back and outside touches cannot close it.
 */
package com.dranevan.assetandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.bean.ASBusinessInfoModel;
import com.dranevan.assetandroid.bean.CheckApkMsg;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class UpdateChecker {

    /**
     * Stores the fee with a percent sign appended, so fee 0.6 becomes 0.6% and a missing fee
     * becomes 0.0%.
     */
    public static void fetchBargainFee() {

        ApiClient.getInstance().enqueue(
            1, "/bargain/fee",
            null, null,
            new ApiClient.ResponseCallback() {
                @Override
                public void onFailure(int statusCode, int errorCode, String string) {

                    Logger.getInstance().logErrorMessage("onFail() called with: statusCode = [" + statusCode + "], errorCode = [" + errorCode + "], string = [" + string + "]");
                }

                @Override
                public void onSuccess(String string) {
                    // fastjson returns null for an empty body; that case is logged and ignored.
                    JSONObject jsonObject = JSONObject.parseObject(string);
                    if (jsonObject == null) {
                        Logger.getInstance().logErrorMessage("getAccBargainFeeData success but response json serialization fail:" + string);
                        return;
                    }

                    // getString also turns a numeric fee into its text form.
                    String feeStr = jsonObject.getString("fee");
                    if (feeStr == null) {
                        feeStr = "0.0";
                    }
                    feeStr = feeStr + "%";
                    AppState.getInstance().setBargainFee(feeStr);
                }
            }
        );
    }

    /**
     * version is added only when it is non-null, while channel is always sent. Version 1.2.0 with
     * channel 2 gives query parameters version=1.2.0 and channel=2.
     */
    public static void fetchVersionBusinessList(String version, int channelID) {
        
        HashMap<String, String> params = new HashMap<String, String>();
        if (version != null) {
            params.put("version", version);
        }

        params.put("channel", String.valueOf(channelID));

        ApiClient.getInstance().enqueue(
            1, ApiClient.buildQueryUrl("/versions/link/address", params),
            null, null,
            new ApiClient.ResponseCallback() {
                @Override
                public void onFailure(int statusCode, int errorCode, String string) {

                    Logger.getInstance().logErrorMessage("onFail() called with: statusCode = [" + statusCode + "], errorCode = [" + errorCode + "], string = [" + string + "]");
                }

                @Override
                public void onSuccess(String string) {
                    JSONObject jsonObject = JSONObject.parseObject(string);
                    if (jsonObject == null) {
                        Logger.getInstance().logErrorMessage("getVersionBusinessData success but response json serialization fail:" + string);
                        return;
                    }

                    // A missing or empty data array still stores an empty list, replacing any
                    // earlier one. Each element is converted to ASBusinessInfoModel.
                    JSONArray busArray = jsonObject.getJSONArray("data");
                    ArrayList busList = new ArrayList();
                    if (busArray != null && busArray.size() > 0) {
                        for (int i = 0; i < busArray.size(); i++) {
                            JSONObject itemObj = busArray.getJSONObject(i);
                            ASBusinessInfoModel businessInfoModel = JSON.toJavaObject(itemObj, ASBusinessInfoModel.class);
                            busList.add(businessInfoModel);
                        }
                    }

                    AppState.getInstance().setVersionBusinessList(busList);
                }
            }
        );
    }

    /**
     * appName is sent as the os query parameter. The reply may show a dialog, so context must be
     * one that can host a Dialog, such as an Activity.
     */
    public static void checkLatestApk(String appName, final Context context) {

        HashMap<String, String> params = new HashMap<>();
        params.put("os", appName);

        ApiClient.getInstance().enqueue(
            1, ApiClient.buildQueryUrl("/versions/latest", params),
            null, null,
            new ApiClient.ResponseCallback() {
                @Override
                public void onFailure(int statusCode, int errorCode, String string) {
                    
                    Logger.getInstance().logErrorMessage("onFail() called with: statusCode = [" + statusCode + "], errorCode = [" + errorCode + "], string = [" + string + "]");
                }

                @Override
                public void onSuccess(String string) {
                    CheckApkMsg msg = JSON.parseObject(string, CheckApkMsg.class);
                    if (msg == null) {
                        Logger.getInstance().logErrorMessage("checkLatestApk success but response json serialization fail:" + string);
                        return;
                    }

                    // The dialog appears only when the server reports a newer version.
                    if (msg.isHas_new_version()) {
                        UpdateChecker.showUpdateDialog(msg, context);
                    }
                }
            }
        );
    }

    /**
     * Returns without showing anything if either argument is null.
     */
    public static void showUpdateDialog(CheckApkMsg msg, Context context) {
        if (msg == null || context == null) {

            return;
        }

        final Dialog dialog = new Dialog(context, R.style.BottomDialog);
        View mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_update_version, null);

        dialog.setContentView(mContentView);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mContentView.getLayoutParams();
        mContentView.setLayoutParams(layoutParams);

        TextView msgText = mContentView.findViewById(R.id.dlg_update_msg);
        msgText.setText(msg.getRelease_note());
        // Confirm opens the update URL without dismissing the dialog, so the dialog is still there
        // when the user comes back.
        mContentView.findViewById(R.id.dlg_update_ensure).setOnClickListener(v -> {
            UpdateChecker.onUpdateConfirmed(msg, context, v);
            return;
        });

        mContentView.findViewById(R.id.dlg_update_cancel).setOnClickListener(v -> {
            UpdateChecker.onUpdateCancelled(dialog, v);
            return;
        });

        // For forced updates the cancel button is removed. Since back and outside touches are
        // disabled below, opening the URL is the only action left.
        if (msg.isForce_update()) {
            mContentView.findViewById(R.id.dlg_update_cancel).setVisibility(View.GONE);
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        dialog.show();
    }

    private static void onUpdateConfirmed(CheckApkMsg msg, Context context, View v) {

        UpdateChecker.openUrl(msg.getUpdate_url(), context);
    }

    private static void onUpdateCancelled(Dialog dialog, View v) {
        
        dialog.dismiss();
    }

    /**
     * Any exception from parsing the URL or starting the activity, such as no app able to handle
     * it, is printed and swallowed.
     */
    public static void openUrl(String url, Context context) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
