/*
 * Each test signs a user in against the in-process backend, starts the home activity and drives it
 * through broadcasts, socket calls or the static logout call. Results are checked in the backend
 * log, in the scripts recorded by the Cocos bridge, in toasts and in the next started activity.
 * later moves the main looper's clock for delayed posts, and lastScript reads the newest recorded
 * script.
 */
package com.dranevan.assetandroid.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.AppState;
import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.activity.login.RegisterOrLoginActivity;
import com.dranevan.assetandroid.activity.login.RestartAppActivity;
import com.dranevan.assetandroid.activity.login.SplashActivity;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.backend.AppApi;
import com.dranevan.assetandroid.backend.Backend;
import com.dranevan.assetandroid.backend.WalletApi;
import com.dranevan.assetandroid.bean.ASBusinessInfoModel;
import com.dranevan.assetandroid.jni.ASWebSocket;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.util.PreferenceUtil;
import com.tencent.imsdk.TIMManager;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

/** Home (the Cocos host): what it loads and connects at start, the game's room links, logout. */
public class HomeTest extends AppTestBase {

    private static void later(long ms) {
        // idleFor moves the looper's clock forward and runs the posts that become due. settle then
        // lets any network calls they started finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    private static String lastScript() {
        List<String> scripts = Cocos2dxJavascriptJavaBridge.getScripts();
        // Returns null when no script has been recorded yet.
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }

    @Test
    public void homeChecksUpdateLoadsLinksAndFeeAndLogsInSocketAndIm() {
        Account.User u = signIn();
        AppApi api = AppApi.of(backend);
        // This version and note make home show the update dialog checked below.
        api.latestVersion = "99.0";
        api.releaseNote = "修复若干问题";
        api.businessLinks.add(Backend.obj("name", "理财课堂", "desc", "每日一课", "icon", "", "link_type", 1, "link", "https://x.example/a"));
        PreferenceUtil.putPreference(RuntimeEnvironment.getApplication(), "assetClub_allUsers", "FIRST_LAUNCH", false);
        ASWebSocket.closeByJni(); // a socket of an earlier session
        settle();
        // The finally resets the backend's version and links, because one backend serves every
        // test and later home screens would otherwise show them.
        try {
            start(AppActivity.class);
        } finally {
            api.latestVersion = null;
            api.businessLinks.clear();
        }
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("修复若干问题", ((TextView) update.findViewById(R.id.dlg_update_msg)).getText().toString());
        assertEquals("理财课堂", ((ASBusinessInfoModel) AppState.getInstance().getVersionBusinessList().get(0)).getName());
        // The fee is expected as the backend's number with a percent sign appended.
        assertEquals(WalletApi.of(backend).bargainFee + "%", AppState.getInstance().getBargainFee());
        assertEquals(u.profile.getString("im_id"), TIMManager.getInstance().getLoginUser());
        assertTrue(backend.log.contains("ws login user " + u.uid()));

        int seen = backend.log.size();
        // Moving the clock 15 seconds must produce at least one "ws cmd 6" line among the log
        // entries written after seen.
        later(15000);
        assertTrue(backend.log.subList(seen, backend.log.size()).stream().anyMatch(l -> l.startsWith("ws cmd 6 ")));
    }

    @Test
    public void lostNetworkIsToldOnHome() {
        signIn();
        AppActivity home = start(AppActivity.class);
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The shadow only changes the reported network. The broadcast is what makes home react to
        // it.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(home.getString(R.string.tips_network_error_not_connect), lastToast());
    }

    @Test
    public void inviteLinkAndEnterRoomReachTheGame() {
        Account.User u = signIn();
        AppActivity home = start(AppActivity.class);
        Intent link = new Intent("com.dranevan.assetandroid_INVITEROOM_LINK_OPEN");
        link.putExtra("inviteRoomUri", "https://share.app.example/invite/index.html?roomId=r1&ownerId=7&ownerName=a&avatar=");
        LocalBroadcastManager.getInstance(home).sendBroadcast(link);
        settle();
        // The script carries no link data, only the event name.
        assertEquals("cc.director.emit(\"ASNativeCall_InviteRoomLink\");", lastScript());

        String room = "room" + u.uid();
        // The room name is unique to this user, so rooms from other tests do not collide.
        backend.socket.openRoom(room, 8);
        ASWebSocket.getInstance().getEnterRoomInfo(room, ASWebSocket.getTaskId());
        settle();
        // The refresh script is posted cocosDelayMillis later, so the clock is moved that far.
        later(AppActivity.cocosDelayMillis);
        assertEquals("window.onHallsceneGameInvitionRefreshClick();", lastScript());

        ASWebSocket.getInstance().getEnterRoomInfo("gone" + u.uid(), ASWebSocket.getTaskId());
        settle();
        // A room the socket never opened ends in a toast and not a script.
        assertEquals(home.getString(R.string.game_room_not_exist), lastToast());
    }

    @Test
    public void logoutClearsTheSessionAndRestartsAtLogin() {
        signIn();
        start(AppActivity.class);
        // Drains the activities home started, so the loop below only sees those started by logout.
        while (nextStarted() != null) { }
        AppActivity.resetAuthTokenAndGotoLoginPage();
        settle();
        Intent restart;
        // Skips started activities until the restart screen appears. If none comes, nextStarted
        // returns null and the test stops with a NullPointerException.
        do { restart = nextStarted(); } while (!restart.getComponent().getClassName().equals(RestartAppActivity.class.getName()));
        assertNull(ApiClient.getInstance().getAuthToken());
        assertEquals("", UserSession.getInstance().getAuthToken());
        assertNull(UserSession.getInstance().getUserInfo());

        start(RestartAppActivity.class, restart);
        // The restart screen starts the splash screen after a delay, and moving the clock 1000 ms
        // covers it.
        later(1000);
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        start(SplashActivity.class, splash);
        assertEquals(RegisterOrLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        Account.User next = signIn(); // the next user's home logs them in on a new game socket
        start(AppActivity.class);
        assertTrue(backend.log.contains("ws login user " + next.uid()));
    }
}
