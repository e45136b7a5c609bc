/*
 * Shows the signed-in user's profile rows (avatar, nickname, gender, birthday, bio, region) and
 * lets each one be edited. Tapping a row opens an editor screen under a request code, or an
 * in-place date picker for the birthday. Results come back through onActivityResult, which posts a
 * one-field map to /user/profile through updateProfile. A successful reply is stored in
 * UserSession, and loadUserInfo re-reads it into userInfo and refills the rows; a wait overlay
 * covers the screen while the POST runs. On first setup the rows show placeholders while a GET
 * fetch fills them; otherwise the session copy is shown at once.
 */
package com.dranevan.assetandroid.activity.person;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.userinfo.BioActivity;
import com.dranevan.assetandroid.activity.userinfo.DistractNationActivity;
import com.dranevan.assetandroid.activity.userinfo.GenderActivity;
import com.dranevan.assetandroid.activity.userinfo.ModifyAvatarActivity;
import com.dranevan.assetandroid.activity.userinfo.NicknameActivity;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.customview.RoundImageView2;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.DateUtil;
import com.dranevan.assetandroid.util.PreferenceUtil;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends ToolbarActivity {
    /**
     * Rebuilt from the session by a JSON round trip in loadUserInfo and null until then, so
     * fillUserInfo and the avatar and gender editors check it before use.
     */
    private ASUserInfo userInfo;

    private ProgressBar progressBar;
    private View waitBgView;
    private RoundImageView2 avatarView;
    private TextView nicknameView;
    private TextView genderView;
    private TextView birthdayView;
    private TextView bioView;
    private TextView cityView;

    /**
     * Set only from the avatar editor's result. It is non-null only when a new avatar was picked
     * on this screen, and finishOrReturn then hands it back to the caller.
     */
    private String avatarPath = null;

    // region 生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        this.initializeToolbar(R.id.tb_userInfo, 0);

        // 初始化 toolbar 右侧按钮
        findViewById(R.id.tb_tv_accomplish).setOnClickListener(this);
        // 初始化Toolbar 正常模式下的交互逻辑
        this.initComonEventListener();

        // 初始化控件
        avatarView = (RoundImageView2) findViewById(R.id.userInfoRow_avatar_ImageView);
        nicknameView = (TextView) findViewById(R.id.userInfoRow_nickName_value_TextView);
        genderView = (TextView) findViewById(R.id.userInfoRow_gender_value_TextView);
        birthdayView = (TextView) findViewById(R.id.userInfoRow_birthday_value_TextView);
        bioView = (TextView) findViewById(R.id.userInfoRow_bio_value_TextView);
        cityView = (TextView) findViewById(R.id.userInfoRow_city_value_TextView);
        // 初始化等待窗口
        progressBar = (ProgressBar) findViewById(R.id.userInfo_waitView);
        waitBgView = findViewById(R.id.userInfo_waitbgView);
        // Giving the overlay a listener makes it clickable, so while it is visible it takes taps
        // that would otherwise reach the rows beneath; onClick then ignores them.
        waitBgView.setOnClickListener(this);

        // 为RowView 添加事件
        this.bindClickListeners();

        // 判断是否需要加载默认数据
        boolean isFirst = getIntent().getBooleanExtra("IS_FIRST_SET_INFO", false);
        if (isFirst) {
            showDefaults();
            fetchProfile();
        } else {
            loadUserInfo();
        }
    }
    // endregion

    // region 事件处理
    private void bindClickListeners() {
        findViewById(R.id.userInfoRow_avatar).setOnClickListener(this);
        findViewById(R.id.userInfoRow_nickName).setOnClickListener(this);
        findViewById(R.id.userInfoRow_gender).setOnClickListener(this);
        findViewById(R.id.userInfoRow_birthday).setOnClickListener(this);
        findViewById(R.id.userInfoRow_bio).setOnClickListener(this);
        findViewById(R.id.userInfoRow_city).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each code pairs with one open* method: 494 avatar, 499 nickname, 496 gender, 497 bio,
        // 495 region. Any result other than RESULT_OK leaves the screen unchanged.
        switch (requestCode) {
            case 494: // 修改头像
                if (resultCode == RESULT_OK) {
                    // The new avatar is only shown locally and remembered for finishOrReturn; no
                    // profile request is sent for it here.
                    avatarPath = data.getStringExtra("AVATAR");
                    if (avatarPath != null) {
                        Uri newAvatar = Uri.parse(avatarPath);
                        if (newAvatar != null) {
                            avatarView.setImageURI(newAvatar);
                        }
                    }
                }
                break;
            case 499: // 编辑昵称
                if (resultCode == RESULT_OK) {
                    String newNickname = data.getStringExtra("NICKNAME");
                    // The row shows the new text at once; after a successful request, loadUserInfo
                    // replaces it with the server's copy.
                    nicknameView.setText(newNickname);
                    updateNickname(newNickname);
                }
                break;
            case 496: // 修改性别
                if (resultCode == RESULT_OK) {
                    // 1 shows man, 2 shows women, and any other value, including the default 0,
                    // shows the empty text. updateGender sends nothing for those other values, so
                    // only the display changes.
                    int gender = data.getIntExtra("GENDER", 0);
                    if (gender == 1) {
                        genderView.setText(getResources().getString(R.string.man));
                    } else if (gender == 2) {
                        genderView.setText(getResources().getString(R.string.women));
                    } else {
                        genderView.setText(getResources().getString(R.string.empty2));
                    }
                    updateGender(gender);
                }
                break;
            case 497: // 修改个人介绍
                if (resultCode == RESULT_OK) {
                    String newBio = data.getStringExtra("BIO");
                    bioView.setText(newBio);
                    updateBio(newBio);
                }
                break;
            case 495: // 修改地区
                if (resultCode == RESULT_OK) {
                    // If the extra is absent, 110101 is sent. The city row is not set here; it
                    // changes only when the server reply is reloaded and its location field is
                    // non-empty.
                    int distractCode = data.getIntExtra("DISTRACTCODE", 110101);
                    updateRegion(distractCode);
                }
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return super.onMenuItemClick(item);
    }

    @Override
    public void onClick(View v) {
        // The overlay, the six rows and the toolbar's finish and back buttons are handled here;
        // any other id goes to the superclass.
        int vid = v.getId();
        switch (vid) {
            case R.id.userInfo_waitbgView:
                // do nothing
                break;
            case R.id.userInfoRow_avatar: // 头像
                openAvatarEditor();
                break;
            case R.id.userInfoRow_nickName: // 昵称
                openNicknameEditor();
                break;
            case R.id.userInfoRow_gender: // 性别
                openGenderEditor();
                break;
            case R.id.userInfoRow_birthday: // 生日
                openBirthdayPicker();
                break;
            case R.id.userInfoRow_bio: // 个人介绍
                openBioEditor();
                break;
            case R.id.userInfoRow_city: // 城市
                openRegionPicker();
                break;

            case R.id.tb_tv_accomplish: // 完成按钮
            // Finish and both back buttons leave the screen by the same path.
            case R.id.tb_tv_back1: // 返回按钮
            case R.id.tb_tv_back2:
                finishOrReturn();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    // endregion

    // region 私有方法
    private void finishOrReturn() {
        // When this screen is the task's root there is no caller to return to. A new task is
        // therefore started with AppActivity, and FLAG_ACTIVITY_CLEAR_TASK removes this screen
        // along with the old task.
        boolean isRoot = isTaskRoot();
        if (isRoot) {
            Intent intent = new Intent(this, AppActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            // The launching intent is reused as the result, so the caller gets back its own extras
            // plus AVATAR when one was picked.
            Intent data = getIntent();
            if (avatarPath != null) {
                // 回传新头像
                data.putExtra("AVATAR", avatarPath);
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }

    // 将本地用户信息更新的界面上
    private void fillUserInfo() {
        // Each text row shows its field when it is non-null and non-empty, and the empty text
        // otherwise. The avatar is loaded only when its URL is non-empty; otherwise the current
        // image stays.
        if (this.userInfo == null) {
            return;
        }

        // 设置头像
        if (avatarView != null
                && this.userInfo.getAvatar() != null
                && this.userInfo.getAvatar().length() > 0
        ) {
            // The image is scaled to 80×80 and centre-cropped, with the default avatar shown while
            // loading.
            Picasso.get().load(this.userInfo.getAvatar()).resize(80, 80).centerCrop().placeholder(R.drawable.ic_default_avatar).into(avatarView);
        }

        // 设置昵称
        if (nicknameView != null) {
            if (this.userInfo.getNickname() != null && this.userInfo.getNickname().length() > 0) {
                nicknameView.setText(this.userInfo.getNickname());
            } else {
                nicknameView.setText(getResources().getString(R.string.empty2));
            }
        }
        // 设置性别
        if (genderView != null) {
            if (this.userInfo.getGender() == 1) {
                genderView.setText(getResources().getString(R.string.man));
            } else if (this.userInfo.getGender() == 2) {
                genderView.setText(getResources().getString(R.string.women));
            } else {
                genderView.setText(getResources().getString(R.string.empty2));
            }
        }
        // 设置生日
        if (birthdayView != null) {
            if (this.userInfo.getBirthday() != null && this.userInfo.getBirthday().length() > 0) {
                birthdayView.setText(this.userInfo.getBirthday());
            } else {
                birthdayView.setText(getResources().getString(R.string.empty2));
            }
        }
        // 设置个人简介
        if (bioView != null) {
            if (this.userInfo.getBio() != null && this.userInfo.getBio().length() > 0) {
                bioView.setText(this.userInfo.getBio());
            } else {
                bioView.setText(getResources().getString(R.string.empty2));
            }
        }
        // 设置地址
        if (cityView != null) {
            if (this.userInfo.getLocation() != null && this.userInfo.getLocation().length() > 0) {
                cityView.setText(this.userInfo.getLocation());
            } else {
                cityView.setText(getResources().getString(R.string.empty2));
            }
        }

    }

    private void showDefaults() {
        // 显示默认头像
        Picasso.get().load(R.drawable.ic_default_avatar).resize(80, 80).centerCrop().into(avatarView);
        nicknameView.setText(getResources().getString(R.string.empty2));
        genderView.setText(getResources().getString(R.string.empty2));
        // The birthday gets a date string rather than the empty text, so openBirthdayPicker will
        // parse it and preselect that date.
        birthdayView.setText(DateUtil.defaultDateString());
        bioView.setText(getResources().getString(R.string.empty2));
        cityView.setText(getResources().getString(R.string.empty2));
    }
    // endregion

    // region 触发修改信息
    // 编辑头像
    private void openAvatarEditor() {
        Intent intent = new Intent(this, ModifyAvatarActivity.class);
        // The current avatar and uid are passed only when an avatar URL exists; the editor
        // otherwise starts without them.
        if (this.userInfo != null && this.userInfo.getAvatar() != null) {
            intent.putExtra("avatar", this.userInfo.getAvatar());
            intent.putExtra("uid", this.userInfo.getUid());
        }
        startActivityForResult(intent, 494);
    }

    // 编辑昵称
    private void openNicknameEditor() {
        Intent intent = new Intent(this, NicknameActivity.class);
        startActivityForResult(intent, 499);
    }

    // 编辑性别
    private void openGenderEditor() {
        Intent intent = new Intent(this, GenderActivity.class);
        if (this.userInfo != null) {
            intent.putExtra("GENDER", this.userInfo.getGender());
        }
        startActivityForResult(intent, 496);
    }

    // 编辑生日
    private void openBirthdayPicker() {
        // The picker starts on today unless the birthday row holds a date.
        Calendar selectedDate = Calendar.getInstance();
        String dateStr = birthdayView.getText().toString();
        if (!dateStr.equals(getResources().getString(R.string.empty2))) {
            int[] date = DateUtil.splitDate(dateStr);
            // splitDate's second element is reduced by one because Calendar months start at zero.
            // For example, {1990, 5, 20} selects 20 May 1990.
            selectedDate.set(date[0], date[1] - 1, date[2]);
        }

        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // endDate ends up 100 years before now and is passed first to setRangDate as the earliest
        // choice, with today as the latest.
        endDate.add(Calendar.YEAR, -100);

        //时间选择后回调
        TimePickerBuilder datePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The chosen date is sent as yyyy-MM-dd. The birthday row changes only once the
                // server reply is reloaded.
                String dateStr = DateUtil.formatDate(date, "yyyy-MM-dd");
                // 提交生日
                updateBirthday(dateStr);
            }
        });
        datePickerView.setDate(selectedDate) // 设置选中日期
                .setRangDate(endDate, startDate)
                .setSubmitText(getResources().getString(R.string.accomplish))
                .setCancelText(" ")
                .setLineSpacingMultiplier(2.0F)
                .build()
                .show();
    }

    // 编辑个人简介
    private void openBioEditor() {
        Intent intent = new Intent(this, BioActivity.class);
        // The row's current text, trimmed, is handed to the editor. When no bio is set, that text
        // is the empty placeholder.
        intent.putExtra("OLDER_BIO", bioView.getText().toString().trim());
        startActivityForResult(intent, 497);
    }

    // 编辑地区
    private void openRegionPicker() {
        Intent intent = new Intent(this, DistractNationActivity.class);
        startActivityForResult(intent, 495);
    }
    // endregion

    // region 网络请求
    private void updateProfile(Map parameters) {
        // The overlay is shown before the request, and each callback ends in waitStop, so it is
        // hidden again whether the request succeeds or fails.
        this.waitStart();

        ApiClient client = ApiClient.getInstance();
        String url = "/user/profile";
        client.request(HttpMothod.POST, url, parameters, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map data) {
                // 将HashMap 转为 UserInfo
                ASUserInfo user = JSON.parseObject(JSON.toJSONString(data), ASUserInfo.class);
                UserSession.getInstance().saveUserInfo(user);
                // 刷新 UI
                loadUserInfo();
                waitStop();
            }

            @Override
            public void onFailure(int HTTPCode, int BusinessCode, Map data) {
                // The server's msg is shown when it is present and non-empty; otherwise the
                // generic request-failure text is used.
                String errMsg = null;
                if (data != null && data.get("msg") != null) {
                    errMsg = data.get("msg").toString();
                }
                if (errMsg == null || errMsg.length() <= 0) {
                    errMsg = getResources().getString(R.string.tips_error_request_fail);
                }
                showLongToast(UserInfoActivity.this, errMsg);
                waitStop();
            }
        });

    }

    private void updateNickname(String newNickname) {
        // Every update* method sends exactly one field, so each edit makes its own POST.
        Map parameters = new HashMap();
        parameters.put("nickname", newNickname);
        updateProfile(parameters);
    }

    private void updateGender(int newGender) {
        Map parameters = new HashMap();
        // Only 1 and 2 are accepted, so no request is made for any other value.
        if (newGender != 1 && newGender != 2) {
            return; // 性别只有两个选项
        }
        parameters.put("gender", newGender);
        updateProfile(parameters);
    }

    private void updateBirthday(String newBirthday) {
        Map parameters = new HashMap();
        parameters.put("birthday", newBirthday);
        updateProfile(parameters);
    }

    private void updateBio(String newBio) {
        Map parameters = new HashMap();
        parameters.put("bio", newBio);
        updateProfile(parameters);
    }

    private void updateRegion(int newRegion) {
        Map parameters = new HashMap();
        parameters.put("region", newRegion);
        updateProfile(parameters);
    }
    // endregion

    // region 等待启动/停止
    @Override
    public void waitStart() {
        // The overlay and the spinner are always shown and hidden together.
        waitBgView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void waitStop() {
        waitBgView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }
    // endregion

    // region 获取数据的方法
    // 从本地存储读取用户信息并刷新界面
    public void loadUserInfo() {
        // The session's user is copied through JSON into a fresh ASUserInfo, so filling the rows
        // reads this copy rather than the session object itself.
        this.userInfo = JSON.parseObject(JSON.toJSONString(UserSession.getInstance().getUserInfo()), ASUserInfo.class);
        this.fillUserInfo();
    }

    // 通过网络获取用户数据
    private void fetchProfile() {
        ApiClient client = ApiClient.getInstance();
        String url = "/user/profile";
        // The GET sends no parameters and shows no wait overlay.
        client.request(HttpMothod.GET, url, null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map data) {
                // 获取用户信息成功
                ASUserInfo user = JSON.parseObject(JSON.toJSONString(data), ASUserInfo.class);
                // 更新 本地存储
                UserSession.getInstance().saveUserInfo(user);
                // The reply is saved to the session first so that loadUserInfo reads the new data.
                loadUserInfo();
            }

            @Override
            public void onFailure(int HTTPCode, int BusinessCode, Map data) {
                // A 401 clears the auth token, all preferences and the session user after a short
                // toast; the screen itself stays open. Other failures are ignored.
                if (HTTPCode == 401) { // Token 失效
                    showShortToast(UserInfoActivity.this, getResources().getString(R.string.tips_login_expired));
                    ApiClient.getInstance().clearAuthToken();
                    PreferenceUtil.clearPreferences(UserInfoActivity.this, null);
                    UserSession.getInstance().clearUserInfo();
                }
            }
        });
    }
    // endregion
}
