/*
 * Shows one user's avatar, nickname and level, fetched from /user/profile for the uid passed in
 * the launching Intent. onCreate starts the fetch, binds the views and routes three clicks through
 * onClick. The two back views close the screen, and the item opens the fetched user's profile
 * through AppActivity. That user is only known after the asynchronous callback fills userInfo, so
 * openUserProfile checks it first.
 */
package com.dranevan.assetandroid.activity.im;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.customview.RoundImageView2;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class GroupAdminActivity extends ToolbarActivity {

    private RoundImageView2 avatarView;
    private  TextView nicknameView;
    private TextView levelView;

    private ASUserInfo userInfo;

    private long uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_admin);
        initializeToolbar(R.id.group_admin_tb, 0);

        // 0 is the default when the extra is absent; loadUserProfile then sends no request and the
        // fields stay empty.
        uid = getIntent().getLongExtra("uid", 0);
        loadUserProfile();

        avatarView = (RoundImageView2)findViewById(R.id.group_admin_iv_admin);
        nicknameView = (TextView)findViewById(R.id.group_admin_tv_nickname);
        levelView = (TextView)findViewById(R.id.group_admin_tv_level);

        findViewById(R.id.group_admin_tb_tv_back1).setOnClickListener(this);
        findViewById(R.id.group_admin_tb_tv_back2).setOnClickListener(this);

        findViewById(R.id.group_admin_item).setOnClickListener(this);
    }

    private void loadUserProfile() {
        if(uid == 0) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("uid", Long.toString(uid));
        ApiClient.getInstance().request(HttpMothod.GET,
                ApiClient.buildQueryUrl("/user/profile", params), params, new ApiClient.JsonCallback() {
                    @Override
                    public void onSuccess(Map data) {
                        // Re-serialised so fastjson can bind the response Map to ASUserInfo.
                        String verifiedJson = JSON.toJSONString(data);
                        userInfo = JSON.parseObject(verifiedJson, ASUserInfo.class);
                        nicknameView.setText(userInfo.getNickname());
                        levelView.setText(userInfo.getAsset_level());

                        // Only a non-empty avatar URL is loaded; otherwise the layout's own image
                        // stays. Picasso shows the default avatar while loading and centre-crops
                        // the image to 80x80.
                        if(avatarView != null) {
                            String icon = userInfo.getAvatar();
                            if(icon != null && icon.length()>0) {
                                Picasso.get()
                                        .load(icon)
                                        .resize(80, 80)
                                        .centerCrop()
                                        .placeholder(R.drawable.ic_default_avatar)
                                        .into(avatarView);
                            }
                        }

                    }

                    // Failures are ignored, so the fields stay empty and tapping the item does
                    // nothing.
                    @Override
                    public void onFailure(int statusCode, int code, Map error) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The activity is the click listener for all three views; any other id falls back to
        // ToolbarActivity's handling.
        if(vId == R.id.group_admin_tb_tv_back1 || vId == R.id.group_admin_tb_tv_back2){
            finish();
        }else if(vId == R.id.group_admin_item){
            openUserProfile();
        }else
            super.onClick(v);
    }

    private void openUserProfile() {
        // Does nothing until the profile callback has set userInfo.
        if(userInfo != null) {
            ((AppActivity)AppActivity.getContext()).js_notifyUserClickedOtherAvatar(this,
                    userInfo.getUid(), null);
        }
    }
}
