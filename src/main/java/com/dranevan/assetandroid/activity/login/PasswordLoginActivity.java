/*
 * Handles phone-and-password sign-in. A click on the login button runs attemptLogin, which
 * validates the two fields and calls login to send them to /auth/sign_in through ApiClient. On
 * failure the waiting dialog closes and a toast is chosen from the server's error code. On success
 * the returned user is stored in UserSession, the uid is reported to the analytics agent, the
 * inputs are disabled and AppActivity opens in a fresh task. The waiting dialog is created on
 * first use and reused for later attempts.
 */
package com.dranevan.assetandroid.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.dialog.WaitingLoginDialog;
import com.dranevan.assetandroid.network.ApiClient;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class PasswordLoginActivity extends ToolbarActivity {
    private WaitingLoginDialog loadingDialog;
    private EditText phoneEdit;
    private EditText pwdEdit;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_login);

        //初始化ToolBar
        initializeToolbar(R.id.tb_passwordLogin, 0);

        //初始化公共事件
        initComonEventListener();

        phoneEdit = (EditText) findViewById(R.id.et_passwordLogin_phone);
        pwdEdit = (EditText) findViewById(R.id.et_passwordLogin_pwd);
        // Focuses the phone field and raises the keyboard as soon as the screen opens.
        showSoftInputFromWindow(phoneEdit);

        loginButton = (Button) findViewById(R.id.btn_passwordLogin_login);
        // The activity itself is the listener, so clicks arrive in onClick below.
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The parent's click handling runs first, and only the login button is handled here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_passwordLogin_login:
                // 登录
                attemptLogin();
                break;
        }
    }

    private void attemptLogin() {
        String phone = getEditTextStr(phoneEdit);
        String pwd = getEditTextStr(pwdEdit);
        // Both fields must be non-empty and the phone must be exactly 11 characters. A 10-digit
        // phone such as "1380013800" gets the check-phone toast, while an empty password gets the
        // params-empty toast.
        if (phone.length() > 0 && pwd.length() > 0) {
            if (phone.length() != 11) {
                showShortToast(this, getResources().getString(R.string.tips_login_check_phone_input));
                return;
            } else {
                login(phone, pwd);
                return;
            }
        }
        showShortToast(this, getResources().getString(R.string.tips_login_params_empty));
    }


    /**
     * 网络登录
     */
    private boolean login(String phoneNum, String pwd) {
        // Repeats the empty check: it returns false without sending anything, and true once the
        // request has been enqueued.
        if (phoneNum.length() == 0 || pwd.length() == 0) {
            return false;
        }
        // The dialog is created once and kept, so repeated attempts reuse the same dialog.
        if (loadingDialog == null) {
            loadingDialog = new WaitingLoginDialog(this, getResources().getString(R.string.tips_login_loggingin));
        }
        loadingDialog.startLoading();

        HashMap<String, Object> params = new HashMap<>();
        params.put("phone_number", phoneNum);
        params.put("password", pwd);

        ApiClient.getInstance().enqueue(2, "/auth/sign_in", params, null, new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(int reqCode, int serverErrCode, String msg) {
                dismissLoading();
                // The failure message is read as a JSON body with msg and code fields. Codes
                // 10000, 10001 and 0 are replaced with local strings, and any other code keeps the
                // server's msg text.
                JSONObject json = JSONObject.parseObject(msg);
                String msg_content = json.getString("msg");
                int code = json.getIntValue("code");
                if (code == 10000) {
                    msg_content = getResources().getString(R.string.tips_login_error_phone_pwd);
                } else if (code == 10001) {
                    msg_content = getResources().getString(R.string.tips_login_error_sms);
                } else if (code == 0) {
                    msg_content = getResources().getString(R.string.tips_login_error_phone_not_exist);
                }
                showShortToast(PasswordLoginActivity.this, msg_content);
            }

            @Override
            public void onSuccess(String content) {
                ASUserInfo userInfo = JSON.parseObject(content, ASUserInfo.class);
                UserSession.getInstance().saveUserInfo(userInfo);
                MobclickAgent.onProfileSignIn(String.valueOf(userInfo.getUid()));
                // Inputs are locked before navigating, so the form cannot be edited or submitted
                // again while the new task starts.
                lockInputs();
                navigateToMain();
            }
        });
        return true;
    }

    private void navigateToMain() {
        // 跳转至首页
        Intent intent = new Intent(this, AppActivity.class);
        // CLEAR_TASK together with NEW_TASK removes this login screen from the back stack, so
        // pressing Back on the main screen does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void lockInputs() {
        if (phoneEdit != null) {
            phoneEdit.setEnabled(false);
        }
        if (pwdEdit != null) {
            pwdEdit.setEnabled(false);
        }
        if (loginButton != null) {
            loginButton.setClickable(false);
        }
        dismissLoading();
    }

    private void dismissLoading() {
        // Checks that the dialog exists and is showing before stopping it, since both the failure
        // path and lockInputs call this, including before any dialog has been created.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.stopLoading();
        }
    }
}
