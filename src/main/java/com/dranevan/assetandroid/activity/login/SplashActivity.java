/*
 * Runs the launch flow: it reads an incoming link (a WeChat-supplied URI overrides the intent
 * data), asks U-Link for install parameters until they have been received once, and records
 * invite-room links. A second launch stacked on an existing task is finished, and for an invite
 * link the URI is forwarded by local broadcast instead. On API 23 and up, dispatch() opens the
 * login page or fetches the profile with the stored token and then opens the home page, while
 * checkVersionState() runs alongside and only sets the AppState flag. startedFromWebLink carries
 * the invite decision from onCreate to goHomePage.
 */
package com.dranevan.assetandroid.activity.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.AppState;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.common.ui.activity.BaseActivity;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.AvatarFileUtils;
import com.dranevan.assetandroid.util.DeviceInfo;
import com.dranevan.assetandroid.util.Logger;
import com.dranevan.assetandroid.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.umlink.MobclickLink;
import com.umeng.umlink.UMLinkListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {

    /**
     * 跳转到闪屏
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        // Clearing the task means the splash starts a fresh task, with no older screens left
        // behind it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onCreate reads getIntent(), so replacing it here lets later getIntent() calls see the
        // newest intent rather than the one that created the activity.
        setIntent(intent);
    }

    /**
     * Set in onCreate from the invite-link check, read by goHomePage to choose NEED_SPLASH_AD, and
     * reset there after use.
     */
    private boolean startedFromWebLink = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.getInstance().logDebug("onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        Logger.getInstance().logDebug("==Activity_SplashAct前 : " + this.toString());

        // Step1: 处理邀请链接
        Intent intent = getIntent();
        // May be null when the activity was started without a data URI.
        Uri uri = intent.getData();
        //拦截微信启动，自定义数据处理
        String wxLaunchUri = intent.getStringExtra("WXLaunchUri");
        if (wxLaunchUri != null) {
            uri = Uri.parse(wxLaunchUri);
        }
        // (1)联盟安装参数
        if (! ((Boolean)PreferenceUtil.getPreference(this, null, "key_Has_Get_InstallParams", false))) {
            // The flag defaults to false and only umLinkListener.onInstall sets it to true, so the
            // request repeats on every launch until one install callback arrives.
            MobclickLink.getInstallParams(this, umLinkListener);
        }
        // (2)邀请链接
        boolean isInviteUri = DeviceInfo.isInviteLink(uri);
        // Called whether or not the URI is an invite link; the invite result is computed first.
        DeviceInfo.handleInviteLink(uri);
        startedFromWebLink = isInviteUri;
        if (startedFromWebLink) {
            // The full URI is stored under inviteRoom only for invite links; other launches leave
            // any earlier value in place.
            PreferenceUtil.putPreference(this, null, "inviteRoom", uri.toString());
        }

        // Step2: 如果是SplashActivity本身被重复多次启动，比如网页链接，则finish
        if ( (! this.isTaskRoot()) && (((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getAppTasks().size() != 0) ) {
            String action = intent.getAction();
            // A launcher-icon relaunch just closes the duplicate splash, so the existing task
            // shows again unchanged.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                Logger.getInstance().logDebug("onCreate() called but start from Icon Launcher,so finish");
                finish();
                return;
            } else if (isInviteUri) {
                Logger.getInstance().logDebug("onCreate() called but start from web link,so finish");
                finish();
                // Rather than restarting the flow, the invite URI goes out as a local broadcast
                // under inviteRoomUri for the already-running screens to handle.
                Intent inviteLinkBroadcast = new Intent("com.dranevan.assetandroid_INVITEROOM_LINK_OPEN");
                inviteLinkBroadcast.putExtra("inviteRoomUri", uri.toString());
                LocalBroadcastManager.getInstance(this).sendBroadcast(inviteLinkBroadcast);
                return;
            }
        }

        Logger.getInstance().logDebug("==Activity_SplashAct后 : " + this.toString());
        // Step3: 全屏
        setFullScreenWithCutout();
        setContentView(R.layout.activity_splash);

        // Below API 23 only the quit dialog is shown; no token dispatch or version check runs.
        if (DeviceInfo.getSdkInt() < Build.VERSION_CODES.M) {  // API 23
            // 仅支持6.0及以上
            showUnsupportedDeviceDialog();
        } else {
            // Step4: 校验token，是->用token重新取用户信息，是->进入homepage，否->去login
            dispatch();
            // 检查网络
            if(!AvatarFileUtils.isNetworkAvailable(this)){
                showLongToast(this, getResources().getString(R.string.tips_network_error_not_connect));
            }
            // 查询当前版本在该渠道的状态
            checkVersionState(AppActivity.getAppVersion(), AppActivity.getChannel());
        }



    }

    /**
     * 友盟 U-Link 回调，收到安装参数后记下已获取
     */
    UMLinkListener umLinkListener = new UMLinkListener() {
        @Override
        public void onLink(String path, HashMap<String, String> query_params) {
            Logger.getInstance().logDebug("cb umLinkAdapter onLink path:"+path+", query_params:"+query_params);
        }

        @Override
        public void onInstall(HashMap<String, String> install_params, Uri uri) {
            Logger.getInstance().logDebug("cb umLinkAdapter onInstall install_params:"+install_params+", uri:"+uri);
            // Persisting the flag makes the next onCreate skip getInstallParams.
            PreferenceUtil.putPreference(SplashActivity.this, null, "key_Has_Get_InstallParams", true);
        }

        @Override
        public void onError(String msg) {
            Logger.getInstance().logErrorMessage("cb umLinkAdapter onError error:"+msg);
        }
    };

    /**
     * 显示不支持设备的对话框，只此一个选项，关闭app。
     */
    private void showUnsupportedDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.tips_device_not_support));
        builder.setCancelable(false);
        // Not cancelable and with a single button, so the only way out is quitting.
        builder.setNegativeButton(getResources().getString(R.string.common_quit), (dialog, which) -> dismissDialogAndExit(dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 不支持设备对话框回调，关闭app
     */
    private void dismissDialogAndExit(DialogInterface dialog, int which) {
        dialog.dismiss();

        // Leaves through the back action; no other screen is started from here.
        onBackPressed();
    }

    private void dispatch() {
        Logger.getInstance().logDebug("dispatch() called");

        String token = UserSession.getInstance().getAuthToken();
        // Both a null and an empty token count as logged out.
        if (token == null || token.length() <= 0) {
            // 不存在
            goToLogin();
        } else {
            // 存在
            ApiClient.getInstance().setAuthToken(token);
            fetchUserProfile();
        }
    }

    private void fetchUserProfile() {
        ApiClient.getInstance().request(HttpMothod.GET, "/user/profile", null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map map) {
                // Round-trips the response map through a JSON string to bind it to ASUserInfo.
                ASUserInfo userInfo = JSON.parseObject(JSON.toJSONString(map), ASUserInfo.class);
                UserSession.getInstance().saveUserInfo(userInfo);
                // 友盟统计
                MobclickAgent.onProfileSignIn(String.valueOf(userInfo.getUid()));

                goHomePage();
            }

            @Override
            public void onFailure(int code, int subcode, Map map) {
                // Only a 401 wipes the token, the preferences in the same null-named store used
                // for the install flag and inviteRoom, and the user info; other failures keep
                // them, so the next launch tries the same token again.
                if (code == 401) {
                    showShortToast(SplashActivity.this, getResources().getString(R.string.tips_login_expired));
                    ApiClient.getInstance().clearAuthToken();
                    PreferenceUtil.clearPreferences(SplashActivity.this, null);
                    UserSession.getInstance().clearUserInfo();
                }

                // Every failure, 401 or not, signs the analytics profile off and falls through to
                // login.
                MobclickAgent.onProfileSignOff();

                // 去登录页
                goToLogin();
            }
        });
    }

    private void goToLogin() {
        Intent intent = new Intent(this, RegisterOrLoginActivity.class);
        // Clearing the task keeps back navigation from returning to the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void goHomePage() {
        Logger.getInstance().logDebug("goHomePage() called");
        Intent intent = new Intent(this, AppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The ad is requested unless the app was opened by an invite link: an invite launch sends
        // false, a normal launch true.
        intent.putExtra("NEED_SPLASH_AD", ! startedFromWebLink);
        startActivity(intent);
        // Passing 0 for both animations makes the switch to the home page instant.
        overridePendingTransition(0, 0);

        startedFromWebLink = false;
    }
    /**
     * 查询当前版本在该渠道的状态
     */
    private void checkVersionState(String versionName,int chanel){
        Map params = new HashMap();
        // A null version name is left out of the query; the channel is always sent.
        if(versionName!=null){
            params.put("version",versionName);
        }
        params.put("channel", String.valueOf(chanel));
        String url = "/versions/channel";
        url = ApiClient.buildQueryUrl(url, params);
        ApiClient.getInstance().request(HttpMothod.GET, url, null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map map) {
                Boolean versionState = false;
                if (map != null && map.containsKey("data")) {
                    JSONObject stateObj = (JSONObject)map.get("data");
                    if(stateObj!=null && stateObj.containsKey("state")){
                        // The flag is the inverse of state: state true gives false, state false
                        // gives true, and a missing data or state key keeps the default false.
                        versionState = !stateObj.getBoolean("state");
                    }
                }

                AppState.getInstance().setFlag(versionState);
            }

            @Override
            public void onFailure(int code, int subcode,Map map) {
                // A failed request resets the flag to false, matching the no-data case.
                AppState.getInstance().setFlag(false);
            }
        });
    }
}
