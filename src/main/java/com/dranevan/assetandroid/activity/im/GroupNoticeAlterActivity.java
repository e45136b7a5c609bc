/*
 * Edits a group's notice the same way the name screen edits a name. The field starts with the
 * GROUP_NOTICE extra unless it equals the placeholder string, and the keyboard opens. Finishing
 * sends a non-empty notice as the notification field through the Tencent IM SDK's modifyGroupInfo.
 * Success returns it under GROUP_NOTICE with RESULT_OK and closes the screen; an error shows the
 * SDK's description and keeps the screen open.
 */
package com.dranevan.assetandroid.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;

public class GroupNoticeAlterActivity extends ToolbarActivity {

    private EditText noticeEdit;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice);
        initializeToolbar(R.id.group_notice_tb, 0);
        groupId=getIntent().getStringExtra("group_id");
        String noticeStr=getIntent().getStringExtra("GROUP_NOTICE");
        noticeEdit=(EditText) findViewById(R.id.group_notice_et_notice);
        if(noticeStr!=null&&!noticeStr.equals("未设置")){
            noticeEdit.setText(noticeStr);
        }
        showSoftInputFromWindow(noticeEdit);

        findViewById(R.id.group_notice_tv_cancel).setOnClickListener(this);
        findViewById(R.id.group_notice_tv_accomplish).setOnClickListener(this);
        findViewById(R.id.group_notice_iv_clear).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.group_notice_tv_cancel){
            finish();
        }else if(id==R.id.group_notice_tv_accomplish){
            String notice=getEditTextStr(noticeEdit);
            // An empty notice sends nothing, so this screen never sets a blank notice.
            if(notice.length()>0)
                modifyGroupNotice(notice);
        }else if(id==R.id.group_notice_iv_clear){
            noticeEdit.setText("");
        }else{
            super.onClick(v);
        }
    }

    public void modifyGroupNotice(final String notice){
        TIMGroupManager.ModifyGroupInfoParam param=new TIMGroupManager.ModifyGroupInfoParam(groupId);
        param.setNotification(notice);
        TIMGroupManager.getInstance().modifyGroupInfo(param, new TIMCallBack() {
            @Override
            public void onError(int code, String desc){
                Toast.makeText(GroupNoticeAlterActivity.this, desc, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(){
                // Reusing the launching intent sends its original extras, group_id included, back
                // with the edited notice.
                Intent data=getIntent();
                data.putExtra("GROUP_NOTICE",notice);
                setResult(RESULT_OK,data);
                finish();
            }
        });
    }
}
