/*
 * Edits a group's name. The field starts with the GROUP_NAME extra unless it equals the
 * placeholder string, and the keyboard opens. Finishing sends a non-empty name through the Tencent
 * IM SDK's modifyGroupInfo. On success the new name goes back to the caller under GROUP_NAME with
 * RESULT_OK; on error the SDK's description is shown and the screen stays open. Cancel closes
 * without a result, and the clear button empties the field.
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

public class GroupNameAlterActivity extends ToolbarActivity {

    private EditText nameEdit;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId=getIntent().getStringExtra("group_id");
        setContentView(R.layout.activity_group_name);
        initializeToolbar(R.id.group_name_tb, 0);
        nameEdit=(EditText) findViewById(R.id.group_name_et);
        String groupName=getIntent().getStringExtra("GROUP_NAME");
        if(groupName!=null&&!groupName.equals("未设置")){
            nameEdit.setText(groupName);
        }
        showSoftInputFromWindow(nameEdit);

        findViewById(R.id.group_name_tb_tv_cancel).setOnClickListener(this);
        findViewById(R.id.group_name_tb_tv_accomplish).setOnClickListener(this);
        findViewById(R.id.group_name_iv_clear).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.group_name_tb_tv_cancel){
            finish();
        }else if(id==R.id.group_name_tb_tv_accomplish){
            String name=getEditTextStr(nameEdit);
            // An empty name is ignored: nothing is sent and the screen stays open.
            if(name.length()>0)
                modifyGroupName(name);
        }else if(id==R.id.group_name_iv_clear){
            nameEdit.setText("");
        }else{
            super.onClick(v);
        }
    }

    public void modifyGroupName(final String name){
        TIMGroupManager.ModifyGroupInfoParam param=new TIMGroupManager.ModifyGroupInfoParam(groupId);
        param.setGroupName(name);
        TIMGroupManager.getInstance().modifyGroupInfo(param, new TIMCallBack() {
            @Override
            public void onError(int code, String desc){
                Toast.makeText(GroupNameAlterActivity.this, desc, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(){
                // The launching intent is reused as the result, so the extras it arrived with,
                // such as group_id, go back along with the new name.
                Intent data=getIntent();
                data.putExtra("GROUP_NAME",name);
                setResult(RESULT_OK,data);
                finish();
            }
        });
    }
}
