/*
 * Collects a link from the user, checks it only for a dot, and POSTs it to /common/link. On
 * success the response map is serialized to JSON and returned to the caller as the LINK_INFO extra
 * with RESULT_OK; on failure the screen stays open with an error toast.
 */
package com.dranevan.assetandroid.activity.moments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;

import java.util.HashMap;
import java.util.Map;

public class AddLinkActivity extends ToolbarActivity {

    private String linkUrl;
    private EditText linkInput;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_link);
        initializeToolbar(R.id.tb_link, 0);
        linkInput= (EditText)findViewById(R.id.et_link);
        showSoftInputFromWindow(linkInput);
        // The activity is the click listener for all three views; onClick routes by view id.
        findViewById(R.id.tb_tv_cancel).setOnClickListener(this);
        findViewById(R.id.tb_tv_accomplish).setOnClickListener(this);
        findViewById(R.id.iv_clear).setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tb_tv_cancel)
            finish();
        else if (id == R.id.tb_tv_accomplish) {
            // Stored in the field because submitLink reads linkUrl rather than taking a parameter.
            this.linkUrl = getEditTextStr(linkInput);
            if (isValidLink(linkUrl))
                submitLink();
            else
                showShortToast(this,"请输入正确的链接");
        }
        else if (id == R.id.iv_clear)
            linkInput.setText("");
        else
            super.onClick(view);
    }
    private boolean isValidLink(String link){
        // Any string containing a dot passes: "a.b" is accepted, "localhost" is rejected.
        return link.contains(".");
    }
    private void submitLink(){
        Map params = new HashMap();
        params.put("url",linkUrl);
        ApiClient.getInstance().request(HttpMothod.POST, "/common/link", params, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map map) {
                String linkJson = JSON.toJSONString(map);
                // The starting intent is reused as the result data, so any extras the caller
                // passed come back alongside LINK_INFO.
                Intent intent = getIntent();
                intent.putExtra("LINK_INFO",linkJson);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int code, int subcode,Map map) {
                // Shows the same message as failed local validation.
                showShortToast(AddLinkActivity.this,"请输入正确的链接");
            }
        });
    }

}
