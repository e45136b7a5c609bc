/*
 * Lets a newly registered user set a password. Both fields must hold at least 6 characters and
 * match before the password is posted to /auth/update_password. On success a toast shows and, 700
 * ms later, UserInfoActivity opens in a cleared task with IS_FIRST_SET_INFO set to true. On
 * failure the server msg is toasted when there is one.
 */
package com.dranevan.assetandroid.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.person.UserInfoActivity;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;

import java.util.HashMap;
import java.util.Map;

public class SetPasswordActivity extends ToolbarActivity {

    private EditText passwordEdit;
    private EditText confirmPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        initializeToolbar(R.id.tb_setPassword, 0);
        initComonEventListener();
        passwordEdit = (EditText) findViewById(R.id.inputPasswordEdit);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirmInputPasswordEdit);
        showSoftInputFromWindow(passwordEdit);
        this.findViewById(R.id.setPasswordButton).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The parent's handling runs first for every click, and only the set-password button is
        // handled here.
        super.onClick(v);
        int id = v.getId();
        if (R.id.setPasswordButton == id) {
            submitPassword();
        }
    }

    /**
     * The length is checked before equality, so "abc" and "abcd" get the length message, not the
     * mismatch one, and nothing is sent.
     */
    public void submitPassword() {
        String password = getEditTextStr(passwordEdit);
        String verifyPassword = getEditTextStr(confirmPasswordEdit);
        if (password.length() < 6 || verifyPassword.length() < 6) {
            showShortToast(this, getResources().getString(R.string.tips_login_error_confirm_pwd_long));
            return;
        } else if (!password.equals(verifyPassword)) {
            showShortToast(this, getResources().getString(R.string.tips_login_error_confirm_pwd_equal));
            return;
        }

        Map<String, String> paramsDict = new HashMap<>();
        // Only the password is put in the request; this screen adds no phone number or user id.
        paramsDict.put("password", password);
        ApiClient.getInstance().request(HttpMothod.POST, "/auth/update_password", paramsDict, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map jsonObject) {
                showShortToast(SetPasswordActivity.this, getResources().getString(R.string.app_error_operation_success));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 700 ms after the success toast, so the toast is seen before the
                        // screen changes.
                        openUserInfo();
                    }
                }, 700);
            }

            @Override
            public void onFailure(int statusCode, int errCode, Map jsonObject) {
                // Without a response body or its msg the failure is not shown to the user.
                if (jsonObject == null || jsonObject.get("msg") == null)
                    return;
                String msg = jsonObject.get("msg").toString();
                showShortToast(SetPasswordActivity.this, msg);
            }
        });
    }

    private void openUserInfo() {
        Intent intent = new Intent(SetPasswordActivity.this, UserInfoActivity.class);
        // Clearing the task removes this screen and the ones before it, so Back cannot return to
        // password entry.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("IS_FIRST_SET_INFO", true);
        startActivity(intent);
    }
}
