/*
 * Collects one free-text entry and returns it to the caller under the extra "COMMON_DATA" with
 * RESULT_OK. Cancel finishes without setting a result, and confirm does nothing while the field is
 * empty.
 */
package com.dranevan.assetandroid.activity.financial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;

/**
 * 自定义编辑内容
 */
public class CommonEditActivity extends ToolbarActivity {

    private String inputText;

    private EditText inputEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_edit);
        this.initializeToolbar(R.id.tb_common,0);
        this.inputEditText = this.findViewById(R.id.common_edit_et_common);
        // The soft keyboard opens on the field as soon as the screen appears.
        this.showSoftInputFromWindow(this.inputEditText);
        findViewById(R.id.tb_tv_cancel).setOnClickListener(this);
        findViewById(R.id.tb_tv_ensure).setOnClickListener(this);
        findViewById(R.id.common_edit_iv_clear).setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.tb_tv_cancel:
                this.finish();
                break;
            case R.id.tb_tv_ensure:
                this.inputText = this.getEditTextStr(this.inputEditText);
                // Empty input keeps the screen open, so the caller only ever receives non-empty
                // text.
                if(this.inputText.length()>0){
                    this.returnResult();
                }

                break;
            case R.id.common_edit_iv_clear:
                this.inputEditText.setText("");
                break;
            default:
                // IDs not handled here fall through to the base class.
                super.onClick(view);
        }
    }

    private void returnResult(){
        // The launching intent is reused as the result, with the typed text added as the
        // "COMMON_DATA" extra.
        Intent i =  this.getIntent();
        i.putExtra("COMMON_DATA",this.inputText);
        this.setResult(Activity.RESULT_OK, i);
        this.finish();
    }

}
