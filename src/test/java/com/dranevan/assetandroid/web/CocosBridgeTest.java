/*
 * Calls the static entry points that the Cocos side uses on the home screen and checks their
 * visible effects: log lines from the WeChat share helper and analytics, backend requests,
 * dialogs, the clipboard, permission requests and media-scan broadcasts. Arguments go in as the
 * game sends them, often Base64-encoded UTF-8 JSON built by b64. Most calls post work to the main
 * thread, so each is followed by settle(). The clipboard reads go through fromScript because they
 * run off the main thread.
 */
package com.dranevan.assetandroid.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.app.AlertDialog;
import android.util.Base64;
import android.widget.TextView;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.backend.Account;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.util.AnalyticsUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import pb.im.ImMessage;

/** What the Cocos side calls on the home screen: shares, saving a picture, alerts, clipboard, analytics, host facts. */
public class CocosBridgeTest extends AppTestBase {

    /**
     * NO_WRAP keeps the encoded text on one line. The game invite below uses DEFAULT instead,
     * which can add line breaks.
     */
    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Keeps only the log messages that contain the given text. Null messages are skipped.
     */
    private static List<String> logs(String part) {
        return ShadowLog.getLogs().stream().map(l -> l.msg).filter(m -> m != null && m.contains(part)).collect(Collectors.toList());
    }

    /** A call as the game's script thread makes it, while the main thread runs. */
    private static String fromScript(java.util.concurrent.Callable<String> call) throws Exception {
        // Holds either the call's String result or the Exception it threw. The exception is
        // rethrown once the thread ends.
        AtomicReference<Object> out = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try { out.set(call.call()); } catch (Exception e) { out.set(e); }
        });
        t.start();
        // Idles the main looper every 10 ms while the call runs, so a call that waits on work
        // posted to the main thread can finish instead of blocking forever.
        while (t.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            t.join(10);
        }
        if (out.get() instanceof Exception) throw (Exception) out.get();
        return (String) out.get();
    }

    @Test
    public void sharesGoToWeChatThroughTheRealSdk() throws Exception {
        Account.User u = signIn();
        AppActivity home = start(AppActivity.class);
        // The invitation is a protobuf message whose room id and sender fill the link's query
        // parameters.
        byte[] invite = ImMessage.GameInvitationMsg.newBuilder().setRoomId("r42")
                .setSender(ImMessage.UserInfo.newBuilder().setUserId(u.uid()).setNickname("房主").setAvatar("a.png")).build().toByteArray();
        AppActivity.shareGameInviteLinkToWX(Base64.encodeToString(invite, Base64.DEFAULT));
        settle();
        // The nickname appears percent-encoded as its UTF-8 bytes in ownerName, and the other
        // parameters appear as given.
        assertEquals(1, logs("inviteWebUrl: https://share.app.example/invite/index.html?roomId=r42&ownerId=" + u.uid()
                + "&ownerName=%E6%88%BF%E4%B8%BB&avatar=a.png").size());

        // The friend invite first fetches a sign-up link from the backend and shows a waiting
        // dialog until the fetch is done.
        AppActivity.shareFriendInviteLinkToWX(b64("{\"from\":\"game\"}"), 1, 3);
        settle();
        assertTrue(backend.log.contains("GET /invitation/sign-up/wechat"));
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.common_wait_a_moment), ((TextView) waiting.findViewById(R.id.waiting_login_tv)).getText().toString());
        // One simulated second on the main looper is enough for the waiting dialog to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(waiting.isShowing());

        AppActivity.shareLinkToThird("https://share.app.example/x", "标题", "描述", "ASAppIcon", 2);
        File pic = new File(home.getCacheDir(), "result.png");
        try (java.io.OutputStream out = new java.io.FileOutputStream(pic)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // With target 3 the picture goes to the WeChat SDK and one ShareGameResult click event is
        // logged. Target 1 is used in the next test, where the picture is saved to the gallery
        // instead.
        AppActivity.shareImage(pic.getPath(), 3);
        settle();
        // no WeChat app on this device: each request reaches the SDK, which sends nothing
        assertEquals(3, logs("WxShareHelper webpage sent:false").size());
        assertEquals(1, logs("WxShareHelper img sent:false").size());
        assertEquals(1, logs("event click_gaming {param_name=" + AnalyticsUtil.ClickAction.ShareGameResult + "}").size());
    }

    @Test
    public void shareImageSavesToTheGalleryOnceStorageIsAllowed() throws Exception {
        signIn();
        AppActivity home = start(AppActivity.class);
        File pic = new File(home.getCacheDir(), "score.png");
        Files.write(pic.toPath(), new byte[]{7, 8, 9});
        AppActivity.shareImage(pic.getPath(), 1);
        settle();
        // Saving needs the storage permission first, so the copy waits for the permission result.
        assertEquals(AppActivity.RESULT_CODE_REQUEST_WRITE, shadowOf(home).getLastRequestedPermission().requestCode);
        // A denial only shows the storage toast and saves nothing.
        home.onRequestPermissionsResult(AppActivity.RESULT_CODE_REQUEST_WRITE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(home.getString(R.string.app_tips_permissions_storage), lastToast());

        // The permission is granted on the application first so that a later check by home also
        // sees it, and then the granted result is delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(AppActivity.RESULT_CODE_REQUEST_WRITE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast is the media scan for the saved copy. Its file URI leads to a file
        // holding the same three bytes.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(Uri.parse(scan.getDataString()).getPath());
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void hostCallsAlertClipboardAnalyticsReflectionAndFacts() throws Exception {
        Account.User u = signIn();
        AppActivity home = start(AppActivity.class);
        // The alert text is the name field of the JSON it gets. The neutral button dismisses it.
        AppActivity.showErrorAlert("{\"name\":\"房间已解散\"}");
        settle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("房间已解散", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertFalse(alert.isShowing());

        AppActivity.setTextToClipboard("邀请码 ABC123");
        settle();
        ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 ABC123", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邀请码 ABC123", fromScript(() -> AppActivity.getClipboardText(0)));
        // A nonzero argument returned a prefix here: 3 gives the three characters before the
        // space, and 0 gives the whole text.
        assertEquals("邀请码", fromScript(() -> AppActivity.getClipboardText(3)));
        AppActivity.clearClipboard();
        settle();
        // After clearClipboard the read returns an empty string rather than null.
        assertEquals("", fromScript(() -> AppActivity.getClipboardText(0)));

        AppActivity.reportAnalysisEvent("game_over", b64("{\"score\":\"12\"}"));
        // An event with an empty name logs nothing, so no score=13 line appears.
        AppActivity.reportAnalysisEvent("", b64("{\"score\":\"13\"}"));
        assertEquals(1, logs("event game_over {score=12}").size());
        assertTrue(logs("score=13").isEmpty());

        // Parameter types are fully qualified names joined by commas. A wrong count, an unknown
        // class or an unknown type all give false.
        assertTrue(AppActivity.hasJavaMethod(AppActivity.class.getName(), "shareImage", "java.lang.String,int"));
        assertFalse(AppActivity.hasJavaMethod(AppActivity.class.getName(), "shareImage", "java.lang.String"));
        assertFalse(AppActivity.hasJavaMethod("no.such.Class", "shareImage", ""));
        assertFalse(AppActivity.hasJavaMethod(AppActivity.class.getName(), "shareImage", "no.such.Type,int"));
        // The object form takes the same three facts as Base64 JSON. An empty paramtypes means no
        // parameters, and an empty string input gives false.
        assertTrue(AppActivity.hasJavaMethodByObj(b64("{\"class\":\"" + AppActivity.class.getName()
                + "\",\"method\":\"getXAuthToken\",\"paramtypes\":\"\"}")));
        assertFalse(AppActivity.hasJavaMethodByObj(""));

        // Host facts come from the API client's token, the signed-in user's uid as text, and the
        // package's versionName.
        assertEquals(ApiClient.getInstance().getAuthToken(), AppActivity.getXAuthToken());
        assertEquals(String.valueOf(u.uid()), AppActivity.getUserId_2());
        assertEquals(home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName, AppActivity.getAppVersion());
    }
}
