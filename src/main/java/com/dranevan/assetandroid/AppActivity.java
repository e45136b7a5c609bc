/*
 * Hosts the Cocos2d-x game and boots the native session when it is the task root: SDKs, the local
 * database, IM login, local broadcast receivers and the websocket connection. Lifecycle callbacks
 * are forwarded to SDKManager. Most of the class is static methods that the game's JavaScript
 * calls through the Java bridge; they usually post to the main looper, reach the running activity
 * through getContext() and start other native screens. Results go back to the game as script
 * strings (cc.director.emit or window functions) that evalCocosScript runs on the GL thread.
 * Static fields hold the unread counts, the music flag and the logout guard, which the IM listener
 * and the bridge getters share.
 */
package com.dranevan.assetandroid;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.activity.acc.AboutAccActivity;
import com.dranevan.assetandroid.activity.common.ASWebViewActivity;
import com.dranevan.assetandroid.activity.common.CashierActivity;
import com.dranevan.assetandroid.activity.gamereport.FinancialSheetGameActivity;
import com.dranevan.assetandroid.activity.im.ChatActivity;
import com.dranevan.assetandroid.activity.im.ContactActivity;
import com.dranevan.assetandroid.activity.im.ProfileActivity;
import com.dranevan.assetandroid.activity.im.SelectContactActivity;
import com.dranevan.assetandroid.activity.login.RestartAppActivity;
import com.dranevan.assetandroid.activity.login.SplashActivity;
import com.dranevan.assetandroid.activity.navigation.ExternalActivity;
import com.dranevan.assetandroid.activity.person.InviteFriendBonusActivity;
import com.dranevan.assetandroid.activity.person.ReportActivity;
import com.dranevan.assetandroid.activity.summary.EditSummaryActivity;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.common.ui.dialog.WaitingLoginDialog;
import com.dranevan.assetandroid.im.bean.ASChatInfo;
import com.dranevan.assetandroid.im.messaging.sender.ChatManager;
import com.dranevan.assetandroid.intentservice.LoadFriendService;
import com.dranevan.assetandroid.intentservice.LoadGroupInfoService;
import com.dranevan.assetandroid.jni.ASWebSocket;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.NetWorkStateReceiver;
import com.dranevan.assetandroid.util.AnalyticsUtil;
import com.dranevan.assetandroid.util.DateUtil2;
import com.dranevan.assetandroid.util.DeviceInfo;
import com.dranevan.assetandroid.util.DisplayUtil;
import com.dranevan.assetandroid.util.ImageSaveUtil;
import com.dranevan.assetandroid.util.LocalBroadcastReceiver;
import com.dranevan.assetandroid.util.Logger;
import com.dranevan.assetandroid.util.NotchUtil;
import com.dranevan.assetandroid.util.PreferenceUtil;
import com.dranevan.assetandroid.util.ScreenShotListenManager;
import com.dranevan.assetandroid.wxapi.WxShareHelper;
import com.dranevan.assetandroid.bean.im.FriendRequestBean;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.umcrash.UMCrash;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import pb.common.Message;
import pb.im.ImMessage;

/**
 * Cocos2dxActivity.getContext() returns the running Cocos activity, and many static methods below
 * cast it to AppActivity, so they assume this activity is the one that set it.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Request codes passed to startActivityForResult by the bridge methods and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_CASHIER = 10001;
    public static final int REQUEST_CODE_CREATE_GROUP = 10002;

    /**
     * Permission request codes; only RESULT_CODE_REQUEST_WRITE has a branch in
     * onRequestPermissionsResult, so a granted READ request takes effect at the next
     * startScreenShotListen call from onResume.
     */
    public static final int RESULT_CODE_REQUEST_WRITE=201;
    public static final int RESULT_CODE_REQUEST_READE=202;

    /**
     * The receivers below are created only when onCreate runs its full setup, which is why
     * onDestroy null-checks each one before unregistering.
     */
    private LocalBroadcastManager broadcastManager;
    private LocalBroadcastReceiver inviteRoomLinkOpenReceiver;
    private LocalBroadcastReceiver enterRoomReveiver;
    private LocalBroadcastReceiver waitingViewReceiver;
    private NetWorkStateReceiver netWorkStateReceiver;

    /**
     * Recomputed from scratch by countUnread and read by the static getters, so they hold whatever
     * the last recount saw.
     */
    private static int unReadCount = 0;
    private static int unReadMomentCount = 0;
    /**
     * Sampled in onResume only; isMusicActive() returns this cached value without querying the
     * audio service.
     */
    private static boolean isMusicActive = false;

    /**
     * Tab the game should select next, taken from the "cocosTab" extra in onNewIntent and consumed
     * by getNativeSelectedTab, which puts it back to -1.
     */
    public int mNativeSelectTab = -1;
    /**
     * Makes resetAuthTokenAndGotoLoginPage clear the session at most once until a new root
     * instance runs onCreate and clears it again.
     */
    private static boolean mHadReset = false;
    /**
     * Set to true by gotoPersonIntent and gotoMomentIntent right after they start
     * ExternalActivity.
     */
    public static boolean currentIsExternalTask = false;

    private ScreenShotListenManager screenShotListenManager;
    /**
     * Keeps the storage permission dialog to one request per instance, although
     * startScreenShotListen runs on every onResume.
     */
    private boolean hsaRequestScreenShotPermission;//是否申请过截屏权限

    /**
     * Holds the image path while the write permission dialog is open, so
     * onRequestPermissionsResult can save the image once access is granted.
     */
    public String imageFilePath = null;
    /**
     * Created lazily by showWaitingView and set back to null by dismissWaitingView.
     */
    private WaitingLoginDialog waitingDialog;
    /**
     * True from onResume until onStop; newGameInvitationMsgAction refuses invitations while it is
     * false.
     */
    private boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.getInstance().logDebug("==Activity_AppActivity前 " + this.toString());
        Logger.getInstance().logDebug("onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");

        //解决刘海屏显示问题
        setFullScreenWithCutout();

        // setFullScreenWithCutout calls requestWindowFeature, which must happen before the content
        // view is set, so it runs before super.onCreate.
        super.onCreate(savedInstanceState);

        // A restored instance hands control to SplashActivity and skips all setup below, so its
        // receivers stay null.
        if (savedInstanceState != null) {//从后台回来后重走launch流程
            SplashActivity.launch(this);
            return;
        }
        // 如果不是 TaskRoot，不执行下面所有的操作
        if (!isTaskRoot()){
            return;
        }
        Logger.getInstance().logDebug("==Activity_AppActivity后" + this.toString());
        // A fresh root instance re-arms the logout guard, so a later expired token can reset the
        // session again.
        mHadReset = false;
        // The analytics profile is signed in only when a cached user exists; otherwise that step
        // is skipped.
        ASUserInfo userInfo = UserSession.getInstance().getUserInfo();
        if(userInfo!=null){
            MobclickAgent.onProfileSignIn(String.valueOf(userInfo.getUid()));
        }

        SDKManager.getInstance().init(this);
        // The channel name chooses where UpdateChecker looks for a newer package.
        if (!DeviceInfo.isFirstLaunch(this)) {
            //首次安装启动不检测升级
            String channelName = getChannelName();
            UpdateChecker.checkLatestApk(channelName, this);
        }
        // Setup order: database, IM login, local receivers, network receiver, then the websocket
        // connection on the application context.
        DatabaseManager.getInstance().openDatabase();
        ChatManager.login();
        addBroadCast();
        addNetWorkStateReceiver();
        ASWebSocket.getInstance().startConnect(ASApplication.getAppContext());

        // The business list lookup uses the version name and channel number; what UpdateChecker
        // does with the results is up to it.
        UpdateChecker.fetchVersionBusinessList(getAppVersion(), getChannel());
        UpdateChecker.fetchBargainFee();
    }

    /**
     * The receiver object is created once and reused, then registered for connectivity change
     * broadcasts on this activity; onDestroy unregisters it.
     */
    private void addNetWorkStateReceiver(){
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkStateReceiver, filter);
    }

    // 解决刘海屏显示问题
    protected void setFullScreenWithCutout() {
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window is made fullscreen on every device; the cutout handling below applies only on
        // API 28 and up when NotchUtil reports a notch.
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        boolean hasDisplayCutout = false;

        hasDisplayCutout = NotchUtil.hasNotch(this);
        Logger.getInstance().logDebug("hasDisplayCutout" + hasDisplayCutout);
        if (Build.VERSION.SDK_INT >= 28 && hasDisplayCutout) {//刘海屏全屏显示FLAG
            WindowManager.LayoutParams lp = window.getAttributes();
            // SHORT_EDGES lets content draw into the cutout area along the short edges instead of
            // being letterboxed below it.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            //全屏显示FLAG
            int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            // The new flags are ORed into the current visibility so flags already set on the decor
            // view are kept.
            int uiOptions = window.getDecorView().getSystemUiVisibility();
            uiOptions |= flag;
            window.getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Registers three receivers on the app-wide LocalBroadcastManager; each action string must
     * match its sender, e.g. shareFriendInviteLinkToWX sends the waiting-view action.
     */
    private void addBroadCast(){
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        inviteRoomLinkOpenReceiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing or empty extra, or a link that fails isValidInviteLink, is ignored.
                // The link itself is not forwarded; the game later reads the stored "inviteRoom"
                // preference through getGameInvitationMsgStringFromLocalStorageInviteRoomLink.
                String inviteUriString = intent.getStringExtra("inviteRoomUri");
                if (inviteUriString != null && !inviteUriString.isEmpty()){
                    Uri inviteLink = Uri.parse(inviteUriString);
                    if (DeviceInfo.isValidInviteLink(inviteLink)){
                        notifyCocosInviteRoomLink();
                    }
                }
            }
        });
        broadcastManager.registerReceiver(inviteRoomLinkOpenReceiver, new IntentFilter("com.dranevan.assetandroid_INVITEROOM_LINK_OPEN"));

        waitingViewReceiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // WAITING_DISPLAY defaults to false, so an intent without it hides the dialog; the
                // label may be null when hiding.
                boolean display = intent.getBooleanExtra("WAITING_DISPLAY", false);
                String displayLabel = intent.getStringExtra("WAITING_DISPLAY_LABEL");
                // Posted to the main looper so the dialog is only touched on the UI thread.
                new Handler(Looper.getMainLooper()).post(() -> toggleWaitingView(display, displayLabel));
            }

            private void toggleWaitingView(boolean display, String displayLabel) {
                if (display) {
                    showWaitingView(displayLabel);
                } else {
                    dismissWaitingView();
                }
            }
        });
        broadcastManager.registerReceiver(waitingViewReceiver, new IntentFilter("com.dranevan.assetandroid_WAITINGVIEW_DISPLAY"));

        enterRoomReveiver = new LocalBroadcastReceiver((context, intent) -> {
            // The extra carries protobuf bytes stored in a String; notifyEnterRoomResult turns it
            // back into bytes with ISO-8859-1.
            String pbString = intent.getStringExtra("pbByteString");
            notifyEnterRoomResult(pbString);
        });
        broadcastManager.registerReceiver(enterRoomReveiver, new IntentFilter("com.dranevan.assetandroid_WEBSOCKET_ENTERROOM_RSP"));
    }

    /**
     * Three cases: no dialog yet builds one with the label and starts it; a showing dialog only
     * gets the new label; a hidden one gets the label and is started again.
     */
    private void showWaitingView(String displayLabel) {
        if (waitingDialog == null) {
            waitingDialog = new WaitingLoginDialog(this, displayLabel);
            waitingDialog.startLoading();
        } else {
            // 之前有waitingDialog
            if (waitingDialog.isShowing()) {
                waitingDialog.setMessage(displayLabel);
            } else {
                waitingDialog.setMessage(displayLabel);
                waitingDialog.startLoading();
            }
        }
    }

    /**
     * Stops the dialog and drops the reference, so the next showWaitingView builds a fresh one; a
     * call with no dialog does nothing.
     */
    private void dismissWaitingView() {
        if (waitingDialog != null) {
            waitingDialog.stopLoading();
            waitingDialog = null;
        }
    }

    /**
     * The event carries no payload; the game fetches the invitation itself.
     */
    private void notifyCocosInviteRoomLink(){
        Logger.getInstance().logInfo("notifyCocosInviteRoomLink call");
        String jsCommand = "cc.director.emit(\"ASNativeCall_InviteRoomLink\");";
        evalCocosScript(jsCommand);
    }

    /**
     * Removing the stored link keeps the same invitation from being handled again.
     */
    public static void removeInviteRoomLinkLocalStorage(){
        Logger.getInstance().logInfo("removeInviteRoomLinkLocalStorage call");
        PreferenceUtil.removePreference(getContext(), null, "inviteRoom");
    }

    /**
     * Reads the stored link (default ""), turns it into a GameInvitationMsg and returns its
     * protobuf bytes as unwrapped Base64; returns null when the link is not a valid invite or
     * conversion fails.
     */
    public static String getGameInvitationMsgStringFromLocalStorageInviteRoomLink(){
        Logger.getInstance().logInfo("getGameInvitationMsgStringFromLocalStorageInviteRoomLink call");
        String inviteUriString = (String)PreferenceUtil.getPreference(getContext(), null, "inviteRoom", "");
        Uri inviteLink = Uri.parse(inviteUriString);
        if (DeviceInfo.isValidInviteLink(inviteLink)) {
            ImMessage.GameInvitationMsg gameInviteMsg = convertInviteRoomLinkToGameInviteMsg(inviteLink);
            if (gameInviteMsg != null) {
                String base64Str = Base64.encodeToString(gameInviteMsg.toByteArray(), Base64.NO_WRAP);
                base64Str = base64Str.replaceAll("", "");
                Logger.getInstance().logInfo("getGameInvitationMsgStringFromLocalStorageInviteRoomLink: base64Str:" + base64Str);
                return base64Str;
            }
        }
        return null;
    }

    /**
     * Missing query parameters become "", but ownerId must parse as a long: an absent or
     * non-numeric ownerId throws inside the try and the method returns null. Example:
     * roomId=123&ownerId=77&ownerName=A gives room "123", sender 77 named "A" with an empty
     * avatar. Asset level and score are always "" and 0.
     */
    public static ImMessage.GameInvitationMsg convertInviteRoomLinkToGameInviteMsg(Uri invitelUri){
        ImMessage.GameInvitationMsg gameInvitationMsg = null;
        try {
            String roomId = invitelUri.getQueryParameter("roomId");
            String userIdStr = invitelUri.getQueryParameter("ownerId");
            String nickName = invitelUri.getQueryParameter("ownerName");
            String avatar = invitelUri.getQueryParameter("avatar");
            roomId = roomId==null?"":roomId;
            userIdStr = userIdStr==null?"":userIdStr;
            nickName = nickName==null?"":nickName;
            avatar = avatar==null?"":avatar;
            long userId = Long.parseLong(userIdStr);
            ImMessage.GameInvitationMsg.Builder builder = ImMessage.GameInvitationMsg.newBuilder();
            builder.setAssetLevel("");
            builder.setAssetScore(0);
            builder.setRoomId(roomId);
            builder.setSender(ImMessage.UserInfo.newBuilder().setNickname(nickName).setAvatar(avatar).setUserId(userId).build());
            gameInvitationMsg = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gameInvitationMsg;
    }

    /**
     * Returns the value cached at the last onResume and does not query the audio service again.
     */
    public static boolean isMusicActive() {
        Logger.getInstance().logDebug("cocos 有没有背景音乐：" + isMusicActive);
        return isMusicActive;
    }

    /**
     * Any failure getting or asking the AudioManager is swallowed and leaves the previous value in
     * place.
     */
    private void isMusicActiveGetOnResume() {
        try {
            AudioManager manager = ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE));
            isMusicActive = manager.isMusicActive();
        } catch (Exception e) {
        }
        Logger.getInstance().logDebug("onResume 有没有背景音乐：" + isMusicActive);
    }

    /**
     * Returns false while the activity is stopped, so the caller can tell the invitation was not
     * shown. JSON.toJSONString turns the text into a quoted, escaped JS string literal, and
     * String.valueOf turns a null message into "null".
     */
    public boolean newGameInvitationMsgAction(String msg) {
        if (!isActive) {
            return false;
        }
        String jsCommand = "window.onHallsceneNewGameInvitionMsgAction(" + JSON.toJSONString(String.valueOf(msg)) + ");";
        evalCocosScript(jsCommand);
        return true;
    }

    /**
     * Always returns true; the script is queued on the GL thread and not waited for.
     */
    public boolean onGameInvitionCallCocosRefresh() {
        String jsCommand = "window.onHallsceneGameInvitionRefreshClick();";
        evalCocosScript(jsCommand);
        return true;
    }

    public void startSelfDataGame() {
        String jsCommand = "window.onHallsceneStartSelfDataGame();";
        evalCocosScript(jsCommand);
    }

    /** New IM messages: a friend request is kept, a game invitation goes to the hall, the unread counts follow. */
    public static final TIMMessageListener NEW_MESSAGE_LISTENER = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            for (TIMMessage msg : msgs) {
                // Only the first element is checked; messages with no elements or a non-custom
                // first element are skipped.
                if (msg.getElementCount() == 0 || !(msg.getElement(0) instanceof TIMCustomElem)) {
                    continue;
                }
                try {
                    // The custom element's ext field is Base64 text of an IMMessage protobuf; the
                    // content is an Any that is unpacked according to the message type.
                    ImMessage.IMMessage cm = ImMessage.IMMessage.parseFrom(Base64.decode(((TIMCustomElem) msg.getElement(0)).getExt(), Base64.DEFAULT));
                    if (cm.getType() == ImMessage.IMMessageType.Enum.FRIEND_REQUEST) {
                        // The database is opened before each save, so the write does not depend on
                        // onCreate having opened it.
                        DatabaseManager.getInstance().openDatabase();
                        DatabaseManager.getInstance().saveFriendRequest(new FriendRequestBean(cm.getContent().unpack(ImMessage.UserInfo.class).getUserId()));
                    } else if (cm.getType() == ImMessage.IMMessageType.Enum.GAME_INVITATION && getContext() instanceof AppActivity) {
                        ImMessage.GameInvitationMsg invitation = cm.getContent().unpack(ImMessage.GameInvitationMsg.class);
                        ((AppActivity) getContext()).newGameInvitationMsgAction(Base64.encodeToString(invitation.toByteArray(), Base64.NO_WRAP));
                    }
                } catch (Exception e) {
                    // A message that fails to decode or unpack is logged and the loop moves on to
                    // the next one.
                    Logger.getInstance().logErrorMessage("Exception: " + Arrays.toString(e.getStackTrace()));
                }
            }
            // Recounted once per batch, even if every message in it was skipped.
            countUnread();
            // Returning false lets listeners added after this one see the same messages.
            return false;
        }
    };

    /** IM unread over the user's conversations; moments unread in the like and comment notices' one. */
    private static void countUnread() {
        // Both counters are reset and rebuilt from the full conversation list. The one peer
        // compared here sets the moment count by assignment; every other conversation is summed as
        // a long and narrowed to int. Example: conversations with 3 and 5 unread plus that peer
        // with 2 give 8 and 2.
        unReadCount = 0;
        unReadMomentCount = 0;
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            if ("asset:admin".equals(conversation.getPeer())) {
                unReadMomentCount = (int) conversation.getUnreadMessageNum();
            } else {
                unReadCount += conversation.getUnreadMessageNum();
            }
        }
    }

    /**
     * Formats the last computed count only; it does not recount.
     */
    public static String getIMUnreadNumStr() {
        Logger.getInstance().logDebug("getMomentUnreadNumStr: " + countTransformer(unReadCount));
        return countTransformer(unReadCount);
    }

    public static String getMomentUnreadNumStr() {
        Logger.getInstance().logDebug("getMomentUnreadNumStr: " + countTransformer(unReadMomentCount));
        return countTransformer(unReadMomentCount);
    }

    /**
     * Zero or negative gives "", 1 to 99 gives the digits, anything above 99 gives "99+". Example:
     * 42 gives "42", 100 gives "99+".
     */
    private static String countTransformer(int count) {
        String str = "";
        if (count <= 0) {
            str = "";
        } else if (count > 99) {
            str = "99+";
        } else {
            str += count;
        }
        return str;
    }

    /**
     * gameId must be a decimal long; it is parsed inside the posted runnable, so a bad value
     * throws on the main thread rather than in the caller.
     */
    public static void gotoFinancialSheetGame(final String gameId, final String userId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent(getContext(), FinancialSheetGameActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("GAME_ID", Long.valueOf(gameId));
            intent.putExtra("USER_ID", userId);
            getContext().startActivity(intent);
        });
    }

    public static void gotoInviteFriends() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent(getContext(), InviteFriendBonusActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getContext().startActivity(intent);
            // The click is tracked after startActivity is called, inside the same runnable.
            AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.Home_InviteFriend_InviteView.toString());
        });
    }

    /**
     * Only shows a "not supported" toast; no screen is opened.
     */
    public static void gotoOpenAFinancialAccountPage() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.app_activity_nosupport), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Scales a 48 unit bar by screen height over 540, then by density, and adds 0.5 before
     * truncating to round. Example: density 3 and height 1080 give 48 × 2 × 3 + 0.5 = 288.5,
     * returned as 288.
     */
    public static int getNvgTabHeight() {
        float desity = DisplayUtil.getDensity(getContext());
        float screenHeight = DisplayUtil.getScreenHeight(getContext());
        float tabHeight = (48 * (screenHeight / 540)) * desity + 0.5f;
        Logger.getInstance().logDebug("tabHeight: " + tabHeight);
        return (int) tabHeight;
    }

    /**
     * Converts 48 dp to pixels, rounding by adding 0.5 and flooring. Example: density 2.75 gives
     * 132.5, returned as 132.
     */
    public static int getTabBarHeightPixel() {
        float desity = DisplayUtil.getDensity(getContext());
        float nvgTabHeight = 48 * desity + 0.5f;
        Logger.getInstance().logDebug("tabbar Height pixel: " + nvgTabHeight);
        long h = (long) Math.floor(nvgTabHeight);
        return (int) h;
    }

    /**
     * Returns true as soon as the service is started; it does not wait for loading to finish.
     */
    public static boolean fetchGroupInfoList() {
        Logger.getInstance().logDebug("start fetchGroupInfoList: ");
        getContext().startService(new Intent(getContext(), LoadGroupInfoService.class));
        return true;
    }

    /**
     * Same pattern as fetchGroupInfoList: the service is started and true is returned at once.
     */
    public static boolean fetchContactsList() {
        Logger.getInstance().logDebug("start fetchContactsList: ");
        getContext().startService(new Intent(getContext(), LoadFriendService.class));
        return true;
    }

    /**
     * As in gotoFinancialSheetGame, gameId must be a decimal long and is parsed inside the posted
     * runnable.
     */
    public static void gotoEditSummary(final String gameId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent(getContext(), EditSummaryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("GAME_ID", Long.valueOf(gameId));
            getContext().startActivity(intent);
            AnalyticsUtil.trackGamingClick(AnalyticsUtil.ClickAction.RecordMomentInGameResult.toString());
        });
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Logger.getInstance().logDebug("onCreateView() called");
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565 with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer; SDKManager
        // receives the view before it is returned to Cocos.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        SDKManager.getInstance().initWithView(glSurfaceView, this);
        return glSurfaceView;
    }

    /**
     * Order: sample the music state, resume Cocos, resume the SDKs, mark active, recount unread,
     * then start screenshot listening.
     */
    @Override
    protected void onResume() {
        Logger.getInstance().logDebug("onResume() called");

        //检查有无音乐播放
        isMusicActiveGetOnResume();

        super.onResume();

        SDKManager.getInstance().dispatchResume();

        isActive = true;
        countUnread();

        startScreenShotListen();
    }

    /**
     * Screenshot listening stops here, but isActive stays true until onStop, so invitations can
     * still reach the game while paused.
     */
    @Override
    protected void onPause() {
        Logger.getInstance().logDebug("onPause() called");
        super.onPause();
        SDKManager.getInstance().dispatchPause();

        //不活跃时，不监听截屏
        stopScreenShotListen();
    }

    /**
     * Each unregister is null-checked because restored or non-root instances return from onCreate
     * before registering. Any exception is reported to the crash log and super.onDestroy still
     * runs.
     */
    @Override
    protected void onDestroy() {
        Logger.getInstance().logDebug("onDestroy() called");
        try {
            SDKManager.getInstance().dispatchDestroy();
            if(netWorkStateReceiver!=null)
                unregisterReceiver(netWorkStateReceiver);
            if(inviteRoomLinkOpenReceiver!=null)
                broadcastManager.unregisterReceiver(inviteRoomLinkOpenReceiver);
            if(waitingViewReceiver!=null)
                broadcastManager.unregisterReceiver(waitingViewReceiver);
            if(enterRoomReveiver!=null)
                broadcastManager.unregisterReceiver(enterRoomReveiver);
            WxShareHelper.releaseShareApi(this);
        } catch (Exception e) {
            UMCrash.generateCustomLog(e,"AppActivity.onDestroy");
        }
        super.onDestroy();
    }

    /**
     * SDKs see every result first. Cashier results other than paid or unpaid produce no game
     * event; a group result opens the new group's chat only when it is RESULT_OK and carries data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.getInstance().logDebug("onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.getInstance().dispatchActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CASHIER){//收银台支付
            if (resultCode == CashierActivity.RESULT_PAID){
                js_notifyUserCashierPaymentResult(true);
            }else if (resultCode == CashierActivity.RESULT_UNPAID){
                js_notifyUserCashierPaymentResult(false);
            }
        } else if (requestCode == REQUEST_CODE_CREATE_GROUP && resultCode == RESULT_OK && data != null) {
            gotoChatIntent(data.getStringExtra("new_group_id"), "Group", data.getStringExtra("new_group_name"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.getInstance().logDebug("onNewIntent() called with: intent = [" + intent + "]");
        super.onNewIntent(intent);
        SDKManager.getInstance().dispatchNewIntent(intent);

        // quitOtherTaskAndSwitchCocosActivity always puts this extra, with -1 meaning no tab.
        if (intent != null && intent.hasExtra("cocosTab")) {
            mNativeSelectTab = intent.getIntExtra("cocosTab", -1);
        }
    }

    @Override
    protected void onRestart() {
        Logger.getInstance().logDebug("onRestart() called");
        super.onRestart();
        SDKManager.getInstance().dispatchRestart();
    }

    @Override
    protected void onStop() {
        Logger.getInstance().logDebug("onStop() called");
        super.onStop();
        SDKManager.getInstance().dispatchStop();
        // Cleared here rather than in onPause, so the activity counts as active while visible but
        // not focused.
        isActive = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.getInstance().logDebug("onWindowFocusChanged() called with: hasFocus = " + hasFocus);
        super.onWindowFocusChanged(hasFocus);

        // "activity" is the ACTIVITY_SERVICE name. The loop only logs each app task's id, size and
        // top and base activities; it changes nothing.
        ActivityManager localActivityManager = (ActivityManager) ASApplication.getAppContext().getSystemService("activity");
        for (ActivityManager.AppTask appTask : localActivityManager.getAppTasks()) {
            String topActivityStr = appTask.getTaskInfo().topActivity != null ? appTask.getTaskInfo().topActivity.getShortClassName() : null;
            String baseActivityStr = appTask.getTaskInfo().baseActivity != null ? appTask.getTaskInfo().baseActivity.getShortClassName() : null;
            Logger.getInstance().logDebug("AppTask:" + appTask.getTaskInfo().id + ", size:" + appTask.getTaskInfo().numActivities + ",  TopActivity:" + topActivityStr + ", BaseActivity:" + baseActivityStr + ", :Description:" + appTask.getTaskInfo().description);
        }
    }

    @Override
    public void onBackPressed() {
        Logger.getInstance().logDebug("onBackPressed() called");
        SDKManager.getInstance().dispatchBackPressed();
        js_notifyUserClickBackButton();
    }

    /**
     * For configuration, restore, save and start, SDKs get the call before super; for the other
     * callbacks they get it after.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.getInstance().logDebug("onConfigurationChanged() called with: newConfig = [" + newConfig + "]");
        SDKManager.getInstance().dispatchConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.getInstance().logDebug("onRestoreInstanceState() called with: savedInstanceState = [" + savedInstanceState + "]");
        SDKManager.getInstance().dispatchRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.getInstance().logDebug("onSaveInstanceState() called with: outState = [" + outState + "]");
        SDKManager.getInstance().dispatchSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        Logger.getInstance().logDebug("onStart() called");
        SDKManager.getInstance().dispatchStart();
        super.onStart();
    }

    //开始监听截屏事件
    private void startScreenShotListen() {
        Logger.getInstance().logDebug("startScreenShotListen called");
        if (ContextCompat.checkSelfPermission(AppActivity.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 没有权限,打开权限申请
            if (!hsaRequestScreenShotPermission) {
                ActivityCompat.requestPermissions((Activity) AppActivity.getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, RESULT_CODE_REQUEST_READE);
                hsaRequestScreenShotPermission = true;
            }
        } else {
            if (screenShotListenManager == null) {
                screenShotListenManager = ScreenShotListenManager.create(this);
                screenShotListenManager.setOnScreenshotListener(path -> {
                    Logger.getInstance().logDebug("监听到截屏ScreenShotListen,path:" + path);
                    ((AppActivity) getContext()).js_notifyUserDidTakeScreenshot();
                });
            }
            screenShotListenManager.startListening();
        }
    }

    //停止监听截屏事件
    private void stopScreenShotListen() {
        Logger.getInstance().logDebug("stopScreenShotListen called");
        if (screenShotListenManager != null) {
            screenShotListenManager.stopListening();
        }

    }

    /**
     * Version name and version code come from the package info of the application context.
     */
    public static String getAppVersion() {
        return DeviceInfo.getVersionName(ASApplication.getAppContext());
    }

    public static String getAppBuild() {
        return String.valueOf(DeviceInfo.getVersionCode(ASApplication.getAppContext()));
    }

    /**
     * The channel number is held by the application object.
     */
    public static int getChannel() {
        ASApplication app = ((ASApplication) ASApplication.getAppContext());
        Logger.getInstance().logDebug("AppActivity getChannel:" + app.channelNum + " name:" + app.channelName);
        return app.channelNum;
    }

    public static String getChannelName() {
        String name = "";
        if (getChannel() == 2) {
            name = "";
        } else if (getChannel() == 4) {
            name = "";
        } else if (getChannel() == 5) {
            name = "";
        }
        return name;
    }

    /**
     * Returns the token held in UserSession; the first log line touches getContext(), so the Cocos
     * context must already be set.
     */
    public static String getXAuthToken() {
        Logger.getInstance().logDebug("==Activity_AuthToken : "+getContext().toString());
        Logger.getInstance().logDebug("getXAuthToken called");
        return UserSession.getInstance().getAuthToken();
    }

    /**
     * Returns the signed-in uid as a decimal string.
     */
    public static String getUserId_2() {
        Logger.getInstance().logDebug("getUserId: ");
        return Long.toString(UserSession.getInstance().getUserInfo().getUid());
    }

    /**
     * Type 1 saves to the gallery, requesting write permission first when it is missing, and
     * finishes in onRequestPermissionsResult. Types 2 and 3 share with scene 0 and 1. Other types
     * do nothing, but the share click is tracked for every type.
     */
    public static void shareImage(final String imageFilePath, final int shareType) {
        Logger.getInstance().logDebug("shareImage() called with: imageFilePath = [" + imageFilePath + "], shareType = [" + shareType + "]");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (shareType) {
                    case 1:
                        if (ContextCompat.checkSelfPermission(AppActivity.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ((AppActivity) AppActivity.getContext()).imageFilePath = imageFilePath;
                            // 没有权限,打开权限申请
                            ActivityCompat.requestPermissions((Activity) AppActivity.getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RESULT_CODE_REQUEST_WRITE);
                            break;
                        } else {
                            ImageSaveUtil.saveImage(AppActivity.getContext(), imageFilePath);
                        }
                        break;
                    case 2:
                        WxShareHelper.shareImage(AppActivity.getContext(), 0, imageFilePath);
                        break;
                    case 3:
                        WxShareHelper.shareImage(AppActivity.getContext(), 1, imageFilePath);
                        break;
                    default:
                        break;
                }

                AnalyticsUtil.trackGamingClick(AnalyticsUtil.ClickAction.ShareGameResult.toString());
            }
        });

    }

    public static void gotoPersonIntent() {
        Logger.getInstance().logDebug("gotoPersonIntent() called");

        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent(getContext(), ExternalActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The FLAG extra tells ExternalActivity which page to show: 3 here, 2 in
            // gotoMomentIntent.
            intent.putExtra("FLAG", 3);
            getContext().startActivity(intent);
            currentIsExternalTask = true;
        });
    }

    public static void gotoMomentIntent() {
        Logger.getInstance().logDebug("gotoMomentIntent() called");
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent(getContext(), ExternalActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("FLAG", 2);
            getContext().startActivity(intent);
            currentIsExternalTask = true;
        });
    }

    public static void gotoIMIntent() {
        Logger.getInstance().logDebug("gotoIMIntent() called");
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent(getContext(), ContactActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getContext().startActivity(intent);
        });
    }

    // 打开一个会话，type 为 C2C 或 Group
    public static void gotoChatIntent(final String id, final String type, final String name) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ASChatInfo chatInfo = new ASChatInfo();
            chatInfo.setId(id);
            // type must exactly match a TIMConversationType constant name; valueOf throws on
            // anything else.
            chatInfo.setType(TIMConversationType.valueOf(type));
            chatInfo.setChatName(name);
            Intent intent = new Intent(getContext(), ChatActivity.class);
            intent.putExtra("CHAT_INFO", chatInfo);
            getContext().startActivity(intent);
        });
    }

    /** Picks friends for a new group, then opens the new group's chat. */
    public static void gotoCreateGroupIntent() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The result comes back through onActivityResult with REQUEST_CODE_CREATE_GROUP, which
            // is why this starts for result from the current activity.
            Intent intent = new Intent(getContext(), SelectContactActivity.class);
            intent.putExtra("SELECT_CONTACT_MODE", SelectContactActivity.SELECT_CONTACT_CREATE);
            ((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE_CREATE_GROUP);
        });
    }

    public static void gotoProfile(String uid) {
        gotoProfile(uid, null);
    }

    /**
     * uid is parsed as a long only when it is non-empty and im only added when non-empty, so
     * either may be absent from the intent.
     */
    public static void gotoProfile(final String uid, final String im){
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent(getContext(), ProfileActivity.class);
            if(!TextUtils.isEmpty(uid))
                intent.putExtra("uid",Long.valueOf(uid));
            if(!TextUtils.isEmpty(im))
                intent.putExtra("im_id",im);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getContext().startActivity(intent);
        });
    }

    /**
     * Returns true at once; the message is sent from SelectContactActivity after the user picks a
     * recipient, with type and data passed as the custom description and ext extras.
     */
    public static boolean sendCustomIMMessageToRecentConversationWithExt(String type, String data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent(getContext(), SelectContactActivity.class);
            intent.putExtra("SELECT_CONTACT_MODE", SelectContactActivity.SELECT_CONTACT_MESSAGE);
            intent.putExtra("SELECT_KEY_MSG_CUSTOMDESC", type);
            intent.putExtra("SELECT_KEY_MSG_CUSTOMEXT", data);
            getContext().startActivity(intent);
        });
        return true;
    }

    //分享游戏邀请链接微信好友
    public static void shareGameInviteLinkToWX(final String invitationMessagePbData){
        ((AppActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The argument is Base64 protobuf bytes of a GameInvitationMsg, the same
                    // format getGameInvitationMsgStringFromLocalStorageInviteRoomLink produces.
                    byte[] pbData = Base64.decode(invitationMessagePbData, Base64.DEFAULT);
                    ImMessage.GameInvitationMsg gameInvitationMsg = ImMessage.GameInvitationMsg.parseFrom(pbData);
                    String roomId = gameInvitationMsg.getRoomId(); // 房间号
                    String nickname = gameInvitationMsg.getSender().getNickname(); // 创建者昵称
                    String avatar = gameInvitationMsg.getSender().getAvatar(); // 创建者头像
                    long userId = gameInvitationMsg.getSender().getUserId(); // 创建者的id

                    // 转换成web jump link
                    String inviteWebLinkBaseUrl = "https://share.app.example/invite/index.html";
                    Uri.Builder builder = Uri.parse(inviteWebLinkBaseUrl).buildUpon();
                    // These query names are the ones convertInviteRoomLinkToGameInviteMsg reads
                    // back, so an opened link yields the same room and sender.
                    builder.appendQueryParameter("roomId", roomId);
                    builder.appendQueryParameter("ownerId", String.valueOf(userId));
                    builder.appendQueryParameter("ownerName", nickname);
                    builder.appendQueryParameter("avatar", avatar);
                    String inviteWebUrl = builder.build().toString();

                    // 分享
                    Logger.getInstance().logDebug("inviteWebUrl: " + inviteWebUrl);
                    String title = getContext().getResources().getString(R.string.share_game_invite_title);
                    String description = getContext().getResources().getString(R.string.share_game_invite_desc);
                    Bitmap iconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_big_logo, null);
                    // Scene 0 is always used here; the icon is the bundled large logo.
                    WxShareHelper.shareWebLink(getContext(), 0, inviteWebUrl, title, description, iconBitmap);
                } catch (Exception e) {
                    Logger.getInstance().logErrorMessage(Arrays.toString(e.getStackTrace()));
                }
            }
        });
    }

    public static void sendGameInviteMsgToGroup(String roomId, String gameLevel, String gameScore) {

    }

    /**
     * An empty or null event name is ignored. The parameters are Base64 of a JSON object decoded
     * into a map; with no parameters an empty map is sent.
     */
    public static void reportAnalysisEvent(String eventName, String eventParamsBase64HasBeenUrlEncoded) {
        if (eventName == null || eventName.isEmpty()) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        if (eventParamsBase64HasBeenUrlEncoded != null && !eventParamsBase64HasBeenUrlEncoded.isEmpty()) {
            String paramsStr = DateUtil2.bytesToString(Base64.decode(eventParamsBase64HasBeenUrlEncoded, Base64.DEFAULT));
            params = JSON.parseObject(paramsStr, HashMap.class);
        }
        AnalyticsUtil.trackEvent(eventName, params);
    }

    /**
     * errJson is parsed on the calling thread, so a malformed string throws before anything is
     * posted. Only the "name" field is shown.
     */
    public static void showErrorAlert(String errJson) {
        Logger.getInstance().logDebug("showErrorAlert() called with: errJson = [" + errJson + "]");
        JSONObject errObject = JSON.parseObject(errJson);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //实例化构造器
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                //设置显示内容
                builder.setMessage(errObject.getString("name"));
                builder.setNeutralButton(getContext().getResources().getString(R.string.common_done), (dialogInterface, i) -> dismissDialog(dialogInterface, i));
                AlertDialog dialog = builder.create();
                // The width is set after show(), when the dialog window exists, to 80% of the
                // screen width.
                dialog.show();
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setGravity(Gravity.CENTER);//设置对话框位置
                    WindowManager.LayoutParams p = window.getAttributes();
                    p.width = (int) (DisplayUtil.getScreenWidth(getContext()) * 0.8);
                    window.setAttributes(p);
                }
            }

            private void dismissDialog(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Only the write request is handled. An empty grantResults, as on a cancelled dialog, counts
     * as denied and shows the storage tip.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RESULT_CODE_REQUEST_WRITE) {
            boolean hasPermission = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (hasPermission) {
                // 保存图片到相册
                if(imageFilePath != null){
                    ImageSaveUtil.saveImage(getContext(), imageFilePath);
                }
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.app_tips_permissions_storage), Toast.LENGTH_SHORT ).show();
            }
        }
    }

    //分享好友邀请链接微信好友
    public static void shareFriendInviteLinkToWX(String userMsgDictBase64HasBeenUrlEncoded, final int shareType, final int sceneType) {
        final HashMap<String, String> userMsg = new HashMap<>();
        if (userMsgDictBase64HasBeenUrlEncoded != null && !userMsgDictBase64HasBeenUrlEncoded.isEmpty()) {
            String userMsgDictStr = DateUtil2.bytesToString(Base64.decode(userMsgDictBase64HasBeenUrlEncoded, Base64.DEFAULT));
            JSONObject userMsgJSONObject = JSON.parseObject(userMsgDictStr);
            if (userMsgJSONObject != null && !userMsgJSONObject.isEmpty()){
                Iterator<String> keys = userMsgJSONObject.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = userMsgJSONObject.getString(key);
                    if (key != null && value != null) {
                        userMsg.put(key, value);
                    }
                }
            }
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int shareFlag = 0;
                // 0.WXSceneSession是分享到好友会话 1.WXSceneTimeline是分享到朋友圈 2.WXSceneFavorite是收藏
                switch (sceneType) {
                    default:
                    case 2:
                        shareFlag = 0;
                        break;
                    case 3:
                        shareFlag = 1;
                        break;
                }
                // 添加 waitingView display
                Intent intent = new Intent("com.dranevan.assetandroid_WAITINGVIEW_DISPLAY");
                intent.putExtra("WAITING_DISPLAY", true);
                intent.putExtra("WAITING_DISPLAY_LABEL", getContext().getResources().getString(R.string.common_wait_a_moment));
                // The waiting dialog is shown through the local broadcast that addBroadCast
                // listens for, not by calling showWaitingView directly.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                WxShareHelper.shareInviteLink(getContext(), userMsg, shareFlag, new WxShareHelper.ShareCallback() {
                    @Override
                    public void onResult(boolean success, Object result) {
                        if (success) {
                            WxShareHelper.reportShareComplete();
                            // 埋点
                            AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.Cocos_SendInvite.toString());
                        }

                        // 取消 waitingView display
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent("com.dranevan.assetandroid_WAITINGVIEW_DISPLAY");
                                intent.putExtra("WAITING_DISPLAY", false);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            }
                        }, 1000);
                    }
                });
            }
        });
    }

    // 分享链接到第三方
    public static void shareLinkToThird(String urlStr, String titleStr, String descriptionStr, String iconFilePath, int sceneType) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int shareFlag = 0;
                // 0.WXSceneSession是分享到好友会话 1.WXSceneTimeline是分享到朋友圈 2.WXSceneFavorite是收藏
                switch (sceneType) {
                    default:
                    case 2:
                        shareFlag = 0;
                        break;
                    case 3:
                        shareFlag = 1;
                        break;
                }
                Bitmap iconBitmap = null;
                // "ASAppIcon" selects the bundled logo; any other path is read from disk, and a
                // read failure or a null path leaves the icon null.
                if (iconFilePath != null) {
                    if (iconFilePath.equals("ASAppIcon")) {
                        iconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_big_logo, null);
                    } else {
                        try {
                            iconBitmap = BitmapFactory.decodeStream(new FileInputStream(iconFilePath));
                        } catch (Exception e) {
                            Logger.getInstance().logError("shareLink: error:", e);
                        }
                    }
                }
                WxShareHelper.shareWebLink(getContext(), shareFlag, urlStr, titleStr, descriptionStr, iconBitmap);
            }
        });
    }

    /**
     * The argument is Base64 of a JSON object with "class", "method" and "paramtypes"; an empty or
     * undecodable object gives false.
     */
    public static boolean hasJavaMethodByObj(String classMethodParamTypes) {
        if (classMethodParamTypes == null || classMethodParamTypes.isEmpty()) {
            return false;
        }
        JSONObject reflectionObjects = JSON.parseObject(DateUtil2.bytesToString(Base64.decode(classMethodParamTypes, Base64.DEFAULT)));
        if (reflectionObjects == null || reflectionObjects.isEmpty()) {
            return false;
        }

        String className = reflectionObjects.getString("class");
        String methodName = reflectionObjects.getString("method");
        String paramTypesDescription = reflectionObjects.getString("paramtypes");
        return hasJavaMethod(className, methodName, paramTypesDescription);
    }

    // 如果存在java类的函数返回true
    public static boolean hasJavaMethod(String className, String methodName, String paramTypesDescription){
        Logger.getInstance().logInfo("hasJavaMethod  call:" + methodName);
        if (className == null || className.isEmpty() || methodName == null || methodName.isEmpty()) {
            return false;
        }

        Class targetClass = null;
        boolean classHasBeenFound = false;
        try {
            targetClass = Class.forName(className);
            classHasBeenFound = true;
        } catch (ClassNotFoundException e) {
            // class not found
        }

        if (!classHasBeenFound){
            // class not found
            return false;
        }

        boolean methodHasBeenFound = false;
        List<Class> paramsClassArrayList = new ArrayList<>();
        if (paramTypesDescription != null && !paramTypesDescription.isEmpty()) {
            // Example: "java.lang.String,int" gives [String.class, int.class]. Empty segments such
            // as in "int,,long" are skipped, and primitive names map to their primitive classes.
            String[] paramTypesArray = paramTypesDescription.split(",");
            if (paramTypesArray.length > 0){
                for (int i=0; i<paramTypesArray.length; i++){
                    String typeClassName = paramTypesArray[i];
                    if (typeClassName.length() > 0){
                        try {
                            Class paramClass = typeClassName.equals("byte") ? byte.class :
                                    typeClassName.equals("short") ? short.class :
                                            typeClassName.equals("int") ? int.class :
                                                    typeClassName.equals("long") ? long.class :
                                                            typeClassName.equals("char") ? char.class :
                                                                    typeClassName.equals("float") ? float.class :
                                                                            typeClassName.equals("double") ? double.class :
                                                                                    typeClassName.equals("boolean") ? boolean.class :
                                                                                            typeClassName.equals("void") ? void.class :
                                                                                                    Class.forName(typeClassName);
                            paramsClassArrayList.add(paramClass);
                        } catch (ClassNotFoundException e) {
                            // 有异常，直接返回false
                            return false;
                        }
                    }
                }
            }
        }

        Class[] params = paramsClassArrayList.toArray(new Class[paramsClassArrayList.size()]);

        try {
            // getMethod finds only public methods, inherited ones included, with exactly these
            // parameter types.
            targetClass.getMethod(methodName, params);
            methodHasBeenFound = true;
        } catch (NoSuchMethodException e) {
            // method not found
        }

        return methodHasBeenFound;
    }
    /**
     * Lets analytics flush its data before the process is killed.
     */
    public static void saveUmengBeforeKillApp() {
        MobclickAgent.onKillProcess(AppActivity.getContext());
    }

    public static void resetAuthTokenAndGotoLoginPage(){
        new Handler(Looper.getMainLooper()).post(() -> {
            // Switching back to the Cocos activity happens on every call; the guard after it stops
            // the session from being cleared more than once.
            quitOtherTaskAndSwitchCocosActivity();
            if(mHadReset) return;
            mHadReset = true;
            //清除登录态，重新登录
            ApiClient.getInstance().cancelAll();
            ApiClient.getInstance().clearAuthToken();
            ASWebSocket.getInstance().stopConnect();
            PreferenceUtil.clearPreferences(AppActivity.getContext(), null);
            UserSession.getInstance().clearUserInfo();
            DatabaseManager.getInstance().closeDatabase();
            MobclickAgent.onProfileSignOff();
            Intent intent = new Intent(AppActivity.getContext(), RestartAppActivity.class);
            AppActivity.getContext().startActivity(intent);
        });
    }


    public static String getClipboardText(int maxCount) {
        // The caller waits up to one second for the main thread to read the clip. With no primary
        // clip the latch is never counted down, so the wait runs the full second and "" is
        // returned.
        final AtomicReference<String> text = new AtomicReference<>("");
        CountDownLatch latch = new CountDownLatch(1);

        // 在主线程读取剪贴板，最多等待1秒
        new Handler(Looper.getMainLooper()).post( () -> {
            ClipboardManager clipboardManager = (ClipboardManager) AppActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager.getPrimaryClip() != null) {
                CharSequence clipText = clipboardManager.getPrimaryClip().getItemAt(0).getText();
                String clipDataText = clipText != null ? clipText.toString() : "";
                Logger.getInstance().logDebug("clip Data.text:" + clipDataText);
                text.set(clipDataText);
                latch.countDown();
            }
        });
        try {
            latch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // ignore
        }
        // maxCount of zero or less means no limit. Example: maxCount 5 and "abcdefg" give "abcde".
        if (maxCount > 0 && text.get().length() > maxCount) {
            return text.get().substring(0, maxCount);
        } else {
            return text.get();
        }
    }

    public static void setTextToClipboard(String text) {
        AppActivity appActivity = (AppActivity) AppActivity.getContext();
        // Clipboard writes are posted to the UI thread of the current Cocos activity; the caller
        // does not wait.
        appActivity.runOnUiThread(() -> {
            ClipboardManager clipboardManager = (ClipboardManager) AppActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("text", text);
            clipboardManager.setPrimaryClip(clipData);
        });
    }

    public static void clearClipboard() {
        AppActivity appActivity = (AppActivity) AppActivity.getContext();
        appActivity.runOnUiThread(() -> {
            ClipboardManager clipboardManager = (ClipboardManager) AppActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.clearPrimaryClip();
        });
    }

    public void js_notifyUserClickCustomIMMsg(String custommsgtype, String custommsgdata) {
        Logger.getInstance().logInfo("js_notifyUserClickCustomIMMsg call");
        // Null arguments become "", and JSON.toJSONString turns each into a quoted JS literal.
        // Example: ab"c becomes "ab\"c".
        String jsCommand = "cc.director.emit(\"ASNativeCall_UserClickCustomIMMsg\"," + JSON.toJSONString(custommsgtype == null?"":custommsgtype) + "," + JSON.toJSONString(custommsgdata==null?"":custommsgdata) + ");";
        evalCocosScript(jsCommand);
    }

    public void js_notifyUserClickBackButton() {
        Logger.getInstance().logInfo("js_notifyUserClickBackButton call");
        String jsCommand = "cc.director.emit(\"ASNativeCall_UserClickBackButton\");";
        evalCocosScript(jsCommand);
    }

    public void js_notifyUserDidTakeScreenshot() {
        Logger.getInstance().logInfo("js_notifyUserDidTakeScreenshot call");
        String jsCommand = "cc.director.emit(\"ASNativeCall_UserDidTakeScreenshot\");";
        evalCocosScript(jsCommand);
    }

    /**
     * Returns 0 below API 28, when there is no cutout or it has no bounding rects, or when
     * anything throws, for example when root insets are not yet available. Otherwise it returns
     * the top safe inset in pixels.
     */
    public static float getXBangSlideHeight() {
        Logger.getInstance().logInfo("getXBangSlideHeight call");
        int size = 0;
        try {
            if (Build.VERSION.SDK_INT >= 28) {//9.0及以上实现
                AppActivity activity = (AppActivity) AppActivity.getContext();
                DisplayCutout displayCutout =
                        activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                if (displayCutout != null) {
                    if (displayCutout.getBoundingRects().size() > 0) {
                        size = displayCutout.getSafeInsetTop();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    // 在app内部跳转到一个嵌入式的浏览器
    public static void openH5LinkInApp(String urlStr) {
        openH5LinkInAppWithTitle(urlStr, urlStr);
    }

    // 在app内部跳转到一个嵌入式的浏览器
    public static void openH5LinkInAppWithTitle(String urlStr, String title) {
        new Handler(Looper.getMainLooper()).post( () -> {
            Intent intent = new Intent(getContext(), ASWebViewActivity.class);
            intent.putExtra("url", urlStr);
            String htmlTitle = "";
            if (!TextUtils.isEmpty(title)) {
                htmlTitle = title;
            } else {
                htmlTitle = urlStr;
            }
            intent.putExtra("title", htmlTitle);
            getContext().startActivity(intent);
        } );
    }

    // 在浏览器软件中打开url
    public static void openH5LinkBySystemBrowser(String urlStr) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Failures such as a URL no app can open are caught and printed, so the bridge call
            // does not throw.
            try {
                Uri uri = Uri.parse( urlStr );
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    // 反馈页面
    public static void gotoFeedbackPage() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent(getContext(), ReportActivity.class);
            getContext().startActivity(intent);
        });
    }

    // 收银台支付
    public static void gotoCashierPage_alipay(final String asAppAlipayOrderId, final String amountString) {
        // The outcome returns through onActivityResult with REQUEST_CODE_CASHIER and reaches the
        // game as js_notifyUserCashierPaymentResult.
        new Handler(Looper.getMainLooper()).post(() -> {
            final Intent intent = new Intent(getContext(), CashierActivity.class);
            intent.putExtra(CashierActivity.EXTRA_AMOUNT, amountString);
            intent.putExtra(CashierActivity.EXTRA_ALIPAY_ORDER, asAppAlipayOrderId);
            ((Activity)getContext()).startActivityForResult(intent, REQUEST_CODE_CASHIER);
        });
    }

    public void js_notifyUserCashierPaymentResult(boolean success) {
        Logger.getInstance().logInfo("js_notifyUserCashierPaymentResult call");
        // The boolean is concatenated as a bare true or false JS literal.
        String jsCommand = "cc.director.emit(\"ASNativeCall_UserAliPayResult\", " + success + ");";
        evalCocosScript(jsCommand);
    }

    public void js_notifyUserClickedOtherAvatar(Context activity, long uid,String imId){
        // Opens the profile directly from the given context, which must be an Activity.
        ProfileActivity.start((Activity) activity,uid,imId);
    }

    public static void gotoLastStackPage(String backStackClassnameNeedToKill) {
        Logger.getInstance().logDebug("gotoLastStackPage called with:" + backStackClassnameNeedToKill);
    }

    // 切换回cocos activity，并按事件key通知cocos
    public void finishOtherTaskAndSwitchCocosTask(String currentEventKey, Object currentEventData) {
        // The switch happens first. The game event waits cocosDelayMillis so the Cocos activity is
        // in front before the script runs. For the custom IM event, currentEventData must be a
        // HashMap<String, String>.
        quitOtherTaskAndSwitchCocosActivity();
        if (!TextUtils.isEmpty(currentEventKey)) {
            if (currentEventKey.equals("EventKey_notifyUserClickCustomIMMsg") && currentEventData != null) {
                HashMap<String, String> params = (HashMap<String, String>) currentEventData;
                String firstParam = params.get("immessagebase64Str");
                String secondParam = params.get("other");
                new Handler().postDelayed(() -> ((AppActivity) getContext()).js_notifyUserClickCustomIMMsg(firstParam, secondParam), cocosDelayMillis);
            } else if (currentEventKey.equals("EventKey_startSelfDataGame")){
                // 延迟启动单机游戏
                new Handler().postDelayed(() -> ((AppActivity) getContext()).startSelfDataGame(), cocosDelayMillis);
            }
        }
    }

    /**
     * Delay shared by every deferred call into the game after a task switch; it is public and can
     * be changed at runtime.
     */
    public static int cocosDelayMillis = 400;

    public static void quitOtherTaskAndSwitchCocosActivity() {
        // -1 means the game keeps its current tab.
        quitOtherTaskAndSwitchCocosActivity(-1);
    }

    // 切换到cocos的task中
    public static void quitOtherTaskAndSwitchCocosActivity(int selectTab) {
        // Starts from ASApplication's current activity with NEW_TASK, carrying the tab; when the
        // running instance receives the intent, onNewIntent stores that tab.
        Intent cocosIntent = new Intent(ASApplication.getInstance().getCurrentActivity(), AppActivity.class);
        cocosIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cocosIntent.putExtra("cocosTab", selectTab);
        ASApplication.getInstance().getCurrentActivity().startActivity(cocosIntent);
    }

    // 接收进房结果，成功时退至cocos主界面
    private void notifyEnterRoomResult(final String enterRoomRspPbString){
        Message.EnterRoomRsp enterRoomRsp = null;
        try {
            // ISO-8859-1 maps each char 0 to 255 back to one byte, undoing how the broadcast
            // packed the bytes into a String.
            enterRoomRsp = Message.EnterRoomRsp.parseFrom(enterRoomRspPbString.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        } catch (Exception e) {
            Logger.getInstance().logErrorMessage(e.getMessage());
        }

        // A parse failure or a room number of 0 both count as a missing room and show the toast.
        if (enterRoomRsp != null && enterRoomRsp.getRoom().getRoomNum() != 0){
            // 根据room number判断成功 - 房间存在
            // 跳转到最底部的cocos Activity（主容器）
            new Handler(Looper.getMainLooper()).post(() -> quitOtherTaskAndSwitchCocosActivity());
            // The refresh waits cocosDelayMillis so the switch to the Cocos activity can finish
            // first.
            new Handler().postDelayed(() -> ((AppActivity) getContext()).onGameInvitionCallCocosRefresh(), cocosDelayMillis);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> {
                // Toast房间不存在
                Toast.makeText(getContext(), getResources().getString(R.string.game_room_not_exist), Toast.LENGTH_SHORT).show();
            });
        }
    }

    public static void gotoACCRulePage() {
        new Handler(Looper.getMainLooper()).post( () -> {
            Intent intent = new Intent(getContext(), AboutAccActivity.class);
            ((Activity)getContext()).startActivity(intent);
        } );
    }

    /**
     * Returns the device id kept by PreferenceUtil.
     */
    public static String getNativeInstallID() {
        return PreferenceUtil.getDeviceId(getContext());
    }

    public static int getNativeSelectedTab() {
        // Read-and-clear: each tab request is returned once, and a second call gets -1 until
        // onNewIntent sets a new one.
        int nativeSelectedTab = ((AppActivity) AppActivity.getContext()).mNativeSelectTab;
        ((AppActivity) AppActivity.getContext()).mNativeSelectTab = -1;
        return nativeSelectedTab;
    }

    /**
     * A null command or no current activity does nothing. The script runs on the Cocos GL thread,
     * the thread the JS engine runs on.
     */
    public static void evalCocosScript(String jsCommand){
        AppActivity appActivity = (AppActivity) AppActivity.getContext();
        if (jsCommand == null) {
            return;
        }
        if (appActivity == null) {
            return;
        }
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(jsCommand);
            }
        });
    }

    /**
     * Fixed server endpoints handed to the game; the socket port is returned as a string.
     */
    public static String getCDNHost() {
        return "https://cdn.app.example";
    }

    public static String getHTTPHost() {
        return "https://api.app.example";
    }

    public static String getSocketHost() {
        return "api.app.example";
    }

    public static String getSocketPort() {
        return "10083";
    }

    /**
     * Always false, so the game never shows this red dot.
     */
    public static boolean isShowRedDotMeTab(){
        return false;
    }
}
