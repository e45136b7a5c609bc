/*
 * Settings screen with report, about and log-out rows. Log out opens a centered confirmation
 * dialog whose two buttons also call back into this activity's onClick, so one switch handles both
 * the screen rows and the dialog buttons.
 */
package com.dranevan.assetandroid.activity.person;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.util.Logger;

public class AppSettingActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        initializeToolbar(R.id.tb_setting, 0);
        initComonEventListener();

        findViewById(R.id.setting_ll_report).setOnClickListener(this);
        findViewById(R.id.setting_ll_about).setOnClickListener(this);
        findViewById(R.id.setting_ll_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_ll_logout) {
            showLogoutDialog();
        } else if (id == R.id.setting_ll_report) {
            openReport();
        } else if (id == R.id.setting_ll_about) {
            openAbout();
        } else if (id == R.id.dlg_logout_cancel) {
            // logoutDialog is assigned in showLogoutDialog, the only place these button listeners
            // are attached, so it is set whenever these ids arrive.
            logoutDialog.dismiss();
        } else if (id == R.id.dlg_logout_ensure) {
            // Logout runs before the dialog is dismissed.
            logout();
            logoutDialog.dismiss();
        } else {
            super.onClick(v);
        }
    }

    private void openReport() {
        Intent reportIntent = new Intent(AppSettingActivity.this, ReportActivity.class);
        startActivity(reportIntent);
    }

    private void openAbout() {
        Intent inviteIntent = new Intent(AppSettingActivity.this, AboutUsActivity.class);
        startActivity(inviteIntent);
    }


    private Dialog logoutDialog;

    private void showLogoutDialog() {

        // A new dialog is built on each tap and replaces the field's earlier reference.
        logoutDialog = new Dialog(this, R.style.BottomDialog);
        LayoutInflater flater = LayoutInflater.from(this);
        View dialogView = flater.inflate(R.layout.dialog_logout, null);
        logoutDialog.setContentView(dialogView);
        dialogView.findViewById(R.id.dlg_logout_cancel).setOnClickListener(this);
        dialogView.findViewById(R.id.dlg_logout_ensure).setOnClickListener(this);

        // Touches outside cannot cancel it, so the user closes it through the cancel or confirm
        // button.
        logoutDialog.setCanceledOnTouchOutside(false);
        logoutDialog.getWindow().setGravity(Gravity.CENTER);
        logoutDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        logoutDialog.show();
    }

    /**
     * Wraps the static AppActivity call in debug log lines before and after it.
     */
    public void logout() {
        Logger.getInstance().logDebug("doLogoutActions() called");
        AppActivity.resetAuthTokenAndGotoLoginPage();
        Logger.getInstance().logDebug("doLogoutActions() ended");
    }

}
