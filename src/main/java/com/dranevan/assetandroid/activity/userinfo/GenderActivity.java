/*
 * Lets the user pick a gender, coded 1 for man and 2 for woman with 0 meaning none chosen, and
 * returns it as the GENDER extra. The incoming GENDER value decides which check icon shows first.
 * A row tap moves the icon and updates gender, and accomplish calls saveGender.
 */
package com.dranevan.assetandroid.activity.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;

public class GenderActivity extends ToolbarActivity {
    private ImageView manIcon, womanIcon;
    private int gender = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender);
        gender = getIntent().getIntExtra("GENDER", 0);
        initializeToolbar(R.id.tb_gender, 0);
        manIcon = findViewById(R.id.iv_man);
        womanIcon = findViewById(R.id.iv_women);
        if(1 == gender){
            manIcon.setVisibility(View.VISIBLE);
        }else if(2 == gender){
            womanIcon.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.ll_man).setOnClickListener(this);
        findViewById(R.id.ll_women).setOnClickListener(this);
        findViewById(R.id.tb_tv_accomplish).setOnClickListener(this);
        findViewById(R.id.tb_tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tb_tv_cancel){
            finish();
        }else if(id == R.id.tb_tv_accomplish){
            saveGender();
        }else if(id == R.id.ll_man){
            manIcon.setVisibility(View.VISIBLE);
            womanIcon.setVisibility(View.INVISIBLE);
            // Hiding the other icon keeps the display in line with the value saveGender will send.
            gender = 1;
        }else if(id == R.id.ll_women){
            manIcon.setVisibility(View.INVISIBLE);
            womanIcon.setVisibility(View.VISIBLE);
            gender = 2;
        }else{
            super.onClick(v);
        }
    }

    private void saveGender(){
        // With gender still 0, for example when launched without a GENDER extra and no row tapped,
        // the screen finishes without a result, so the caller gets RESULT_CANCELED.
        if(gender == 1 || gender == 2){
            Intent intent = getIntent();
            intent.putExtra("GENDER", gender);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }
}
