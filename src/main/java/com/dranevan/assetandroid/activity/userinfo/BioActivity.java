/*
 * Lets the user edit a bio and returns it to the caller only after a server check approves it.
 * onCreate prefills the field from the OLDER_BIO extra. The accomplish button sends the entered
 * text as the content query parameter of a GET to /im/group/msgseccheck. The reply's onSuccess
 * calls finishWithBio only when errcode is 0, and that puts the text into the BIO extra with
 * RESULT_OK. Cancel finishes without setting a result, so the caller sees RESULT_CANCELED.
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

public class BioActivity extends ToolbarActivity {
    /**
     * Set when accomplish is tapped and read later by finishWithBio after the asynchronous check
     * returns, so it must be assigned before checkBioSecurity runs.
     */
    private String bio;
    private EditText bioEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bio);
        initializeToolbar(R.id.tb_bio, 0);
        bioEditText = findViewById(R.id.et_bio);
        String oldBio = getIntent().getStringExtra("OLDER_BIO");
        // An extra equal to the empty2 string resource counts as no bio, so the field stays empty
        // instead of showing that text.
        if(oldBio != null && !oldBio.equals(getResources().getString(R.string.empty2))){
            bioEditText.setText(oldBio);
        }
        showSoftInputFromWindow(bioEditText);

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
            bio = getEditTextStr(bioEditText);
            // Empty input sends no request and leaves the screen open.
            if(bio.length() > 0){
                checkBioSecurity(bio);
            }
        }else if(id == R.id.iv_clear){
            bioEditText.setText("");
        }else{
            super.onClick(v);
        }
    }

    private void finishWithBio(){
        // The launching intent is reused as the result, so the extras it came with, such as
        // OLDER_BIO, travel back alongside BIO.
        Intent intent = getIntent();
        intent.putExtra("BIO", bio);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void checkBioSecurity(String bioText) {
        showLoadingDialog();
        String url = "/im/group/msgseccheck";
        Logger.getInstance().logDebug("pc---->textSecCheckRequest:" + bioText);
        Map<String, String> params = new HashMap<>();
        if(bioText != null){
            params.put("content", bioText);
        }
        Logger.getInstance().logDebug("pc---->textSecCheckRequest:" + params);
        ApiClient.getInstance().request(HttpMothod.GET, ApiClient.buildQueryUrl(url, params), null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map result) {
                // The map is re-serialized to get fastjson's typed getter; getIntValue yields 0
                // when errcode is absent, so such a reply passes the check.
                JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(result));
                int errorCode = jsonObject.getIntValue("errcode");
                dismissLoadingDialog();
                if(errorCode == 0){
                    //检测到文本安全
                    finishWithBio();
                }else{
                    showShortToast(BioActivity.this,getResourceStr(R.string.sensitive_tips));
                }
            }

            @Override
            public void onFailure(int statusCode, int retCode, Map result) {
                // The screen stays open with the typed text, so the user can tap accomplish again.
                dismissLoadingDialog();
                //请求失败
                showShortToast(BioActivity.this, "检测内容安全失败,请重试");
            }
        });
    }
}
