/*
 * Lets the user enter a nickname and returns it as the NICKNAME extra only after a server check
 * approves it. The field starts empty with the soft keyboard shown. Accomplish sends non-empty
 * text as the content query parameter of a GET to /im/group/msgseccheck. An errcode of 0 in the
 * reply finishes with RESULT_OK, while any other code shows the sensitive-content toast and keeps
 * the screen open.
 */
package com.dranevan.assetandroid.activity.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class NicknameActivity extends ToolbarActivity {
    /**
     * Captured at accomplish time and read by finishWithNickname once the asynchronous check
     * succeeds.
     */
    private String nickname;
    private EditText nicknameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name);
        initializeToolbar(R.id.tb_nickname, 0);
        nicknameInput = findViewById(R.id.et_nickname);
        showSoftInputFromWindow(nicknameInput);

        findViewById(R.id.tb_tv_cancel).setOnClickListener(this);
        findViewById(R.id.tb_tv_accomplish).setOnClickListener(this);
        findViewById(R.id.iv_clear).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tb_tv_cancel){
            finish();
        }else if(id == R.id.tb_tv_accomplish){
            nickname = getEditTextStr(nicknameInput);
            // An empty field sends nothing and the tap is ignored.
            if(nickname.length() > 0){
                checkNicknameSecurity(nickname);
            }
        }else if(id == R.id.iv_clear){
            nicknameInput.setText("");
        }else{
            super.onClick(v);
        }
    }

    private void finishWithNickname(){
        // The result reuses the launching intent, so any extras it arrived with are returned too.
        Intent intent = getIntent();
        intent.putExtra("NICKNAME", nickname);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    private void checkNicknameSecurity(String nicknameText) {
        showLoadingDialog();
        String url = "/im/group/msgseccheck";
        Logger.getInstance().logDebug("pc---->textSecCheckRequest:" + nicknameText);
        Map<String, String> params = new HashMap<>();
        // A null text leaves the map empty, so the query carries no content parameter.
        if(nicknameText != null){
            params.put("content", nicknameText);
        }
        Logger.getInstance().logDebug("pc---->textSecCheckRequest:" + params);
        ApiClient.getInstance().request(HttpMothod.GET, ApiClient.buildQueryUrl(url, params), null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map result) {
                // Re-serializing the map gives a JSONObject whose getIntValue returns 0 for a
                // missing errcode, which counts as approved.
                JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(result));
                int errorCode = jsonObject.getIntValue("errcode");
                // The loading dialog is closed before branching, so it clears on both outcomes.
                dismissLoadingDialog();
                if(errorCode == 0){
                    //检测到文本安全
                    finishWithNickname();
                }else{
                    showShortToast(NicknameActivity.this,getResourceStr(R.string.sensitive_tips));
                }
            }

            @Override
            public void onFailure(int statusCode, int retCode, Map result) {
                // The typed nickname stays in the field, so the user can retry.
                dismissLoadingDialog();
                //请求失败
                showShortToast(NicknameActivity.this, getResources().getString(R.string.tips_error_request_fail));
            }
        });
    }
}
