/*
 * Shared behaviour for activities: toast, string, keyboard and dialog helpers, and one lazily
 * created loading dialog per activity that waitStart and waitStop show and hide and onDestroy
 * hides before the activity goes. The class is its own click listener with an empty onClick, which
 * ToolbarActivity overrides.
 */
package com.dranevan.assetandroid.common.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.dialog.WaitingLoginDialog;
import com.dranevan.assetandroid.util.NotchUtil;

/**
 * Base of the app's native screens: toasts, a shared loading dialog and small view helpers.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null until the first showLoadingDialog call, then kept and reused.
     */
    private WaitingLoginDialog loadingDialog;

    @Override
    public void onClick(View v) {
    }

    /** Full screen without a title; on notched screens (API 28+) the layout uses the cutout area. */
    protected void setFullScreenWithCutout() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The cutout mode field exists only from API 28, so the version check must come before it
        // is touched.
        if (Build.VERSION.SDK_INT >= 28 && NotchUtil.hasNotch(this)) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    public Context getContext() {
        return this;
    }

    public void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public String getResourceStr(int resId) {
        return getResources().getString(resId);
    }

    public String getEditTextStr(EditText editText) {
        // Trimmed, so input of only spaces gives an empty string.
        return editText.getText().toString().trim();
    }

    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The view is made focusable and focused first so the input method has a target;
        // always-visible mode also keeps the keyboard up when the window regains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setDialogWidthMathParent(Dialog dialog) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new WaitingLoginDialog(this, getResourceStr(R.string.common_wait_a_moment));
        }
        // The isShowing check stops a second start while the dialog is up, and the isFinishing
        // check avoids showing it on an activity that is going away.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.startLoading();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.stopLoading();
        }
    }

    public void waitStart() {
        showLoadingDialog();
    }

    public void waitStop() {
        dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        // Hiding the dialog before super.onDestroy keeps it from outliving its activity's window.
        dismissLoadingDialog();
        super.onDestroy();
    }
}
