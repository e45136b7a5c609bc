/*
 * Opens the X5 in-app browser screen the ways the Cocos side does and drives it through
 * Robolectric's web view, which stands beneath the X5 wrapper because no X5 core is present. The
 * tests cover page loading, titles, back navigation through history, downloads, the file chooser
 * with its permission requests, and the camera and microphone grants a page asks for. The screen's
 * private permissionExtension is read through reflection and called directly. Permission answers
 * are delivered by granting on the application and then calling onRequestPermissionsResult.
 */
package com.dranevan.assetandroid.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dranevan.assetandroid.AppActivity;
import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.common.ASWebViewActivity;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebChromeClientExtension;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The in-app browser (X5 web view) as the Cocos side opens it; Robolectric's web view records what it loads. */
public class InAppBrowserTest extends AppTestBase {

    /** The screen of the given class that the home screen started last. */
    private static Intent startedFromHome(Class<?> cls) {
        // Walks the whole queue of started intents and keeps the last one for the class, so the
        // queue is empty afterwards.
        Intent found = null;
        for (Intent i; (i = nextStarted()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found = i;
        }
        return found;
    }

    private static android.webkit.WebView page(ASWebViewActivity a) {
        // The X5 WebView wraps the platform view that Robolectric shadows, and getView unwraps it.
        return (android.webkit.WebView) ((WebView) a.findViewById(R.id.only_web_webview)).getView();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tb_tv_title)).getText().toString();
    }

    private static void key(Activity a, int action) {
        // Back is sent as separate down and up events, as a key press arrives.
        a.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void opensTheUrlShowsTitleGoesBackThroughHistoryAndHandsDownloadsAndBrowserLinksOn() {
        signIn();
        start(AppActivity.class);
        AppActivity.openH5LinkInApp("https://site.example/news");
        settle();
        ASWebViewActivity a = start(ASWebViewActivity.class, startedFromHome(ASWebViewActivity.class));
        android.webkit.WebView page = page(a);
        ShadowWebView web = shadowOf(page);
        assertEquals("https://site.example/news", web.getLastLoadedUrl());
        // Until the page reports a title, the toolbar shows the URL.
        assertEquals("https://site.example/news", title(a));
        web.getWebChromeClient().onReceivedTitle(page, "今日新闻");
        assertEquals("今日新闻", title(a));

        web.pushEntryToHistory("https://site.example/news"); // the page, then a link followed in it
        web.pushEntryToHistory("https://site.example/news/1");
        // With a history entry to return to, back goes back in the page and keeps the screen open.
        key(a, KeyEvent.ACTION_DOWN);
        key(a, KeyEvent.ACTION_UP);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(a.isFinishing());

        // A download is not handled in the page. It is passed to an ACTION_VIEW intent for the
        // download URL.
        web.getDownloadListener().onDownloadStart("https://site.example/app.apk", "ua", "attachment", "application/vnd.android.package-archive", 10);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://site.example/app.apk", view.getDataString());

        // The second back press finishes the screen instead of going back again.
        key(a, KeyEvent.ACTION_DOWN);
        key(a, KeyEvent.ACTION_UP);
        assertTrue(a.isFinishing());

        AppActivity.openH5LinkInAppWithTitle("https://site.example/b", "公告");
        settle();
        assertEquals("公告", title(start(ASWebViewActivity.class, startedFromHome(ASWebViewActivity.class))));
        // Clears the intents left by the previous opening, so the next intent read is the system
        // browser's.
        while (nextStarted() != null) { }
        AppActivity.openH5LinkBySystemBrowser("https://site.example/c");
        settle();
        view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://site.example/c", view.getDataString());

        // An intent without a url extra shows the no-URL toast and loads nothing.
        ASWebViewActivity empty = start(ASWebViewActivity.class, new Intent(a, ASWebViewActivity.class));
        assertEquals(a.getString(R.string.app_error_no_url), lastToast());
        assertNull(shadowOf(page(empty)).getLastLoadedUrl());
    }

    /** The extension the screen gave the X5 core (absent here: the system web view runs), which calls it. */
    private static ProxyWebChromeClientExtension x5(ASWebViewActivity a) throws Exception {
        // Reads the private field by name. Renaming the field in ASWebViewActivity breaks this
        // lookup.
        java.lang.reflect.Field f = ASWebViewActivity.class.getDeclaredField("permissionExtension");
        f.setAccessible(true);
        return (ProxyWebChromeClientExtension) f.get(a);
    }

    private static ASWebViewActivity open(String url) {
        return start(ASWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), ASWebViewActivity.class).putExtra("url", url));
    }

    /**
     * Open mode, accepting only images, without capture. createIntent returns null, so the screen
     * has to build its own chooser.
     */
    private static final android.webkit.WebChromeClient.FileChooserParams IMAGES = new android.webkit.WebChromeClient.FileChooserParams() {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    };

    @Test
    public void imageInputAsksForCameraAndStorageThenHandsThePickedPictureToThePage() throws Exception {
        ASWebViewActivity a = open("https://site.example/upload");
        android.webkit.WebView page = page(a);
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, answers::add, IMAGES);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Storage is asked before camera. The results array below follows this order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, asked.requestedPermissions);
        // Both denied: a toast, and the page's callback gets null once, so the page is not left
        // waiting.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.app_tips_permissions_camera_album), lastToast());
        assertEquals("the page is told no file came", 1, answers.size());
        assertNull(answers.get(0));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, answers::add, IMAGES);
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to a URI from the app's file provider.
        assertEquals(a.getPackageName() + ".fileprovider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());

        File picked = new File(a.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A file URI from the picker is not passed through as is. The page receives a
        // file-provider URI for a non-empty copy in the external cache dir.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Uri handed = answers.get(1)[0];
        assertEquals(a.getPackageName() + ".fileprovider", handed.getAuthority());
        assertTrue(new File(a.getExternalCacheDir(), handed.getLastPathSegment()).length() > 0);
    }

    @Test
    public void pageCameraAndMicrophoneRequestsFollowTheUsersAnswer() throws Exception {
        ASWebViewActivity a = open("https://site.example/meeting");
        ProxyWebChromeClientExtension x5 = x5(a);
        List<Long> allowed = new ArrayList<>();
        // The resources mask 6 is read as camera (2) plus microphone (4). Only permissions not yet
        // granted are asked for.
        x5.onPermissionRequest("https://site.example", 6L, (origin, resources, retain) -> allowed.add(resources));
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Microphone denied and camera granted: the toast names the microphone, and the page is
        // allowed the camera bit 2.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(a.getString(R.string.app_tips_permissions_microphone), lastToast());
        assertEquals("camera only", Long.valueOf(2L), allowed.get(0));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With both already granted, the request is answered at once with the full mask.
        x5.onPermissionRequest("https://site.example", 6L, (origin, resources, retain) -> allowed.add(resources));
        assertEquals("camera and microphone", Long.valueOf(6L), allowed.get(1));

        // The grant never exceeds what was asked: a request for 2 gets 2, although the microphone
        // is allowed too.
        x5.onPermissionRequest("https://site.example", 2L, (origin, resources, retain) -> allowed.add(resources));
        assertEquals("only the camera it asked for", Long.valueOf(2L), allowed.get(2));
    }

    @Test
    public void twoPageRequestsInARowAreEachAnsweredOnce() throws Exception {
        ASWebViewActivity a = open("https://site.example/meeting");
        ProxyWebChromeClientExtension x5 = x5(a);
        List<Long> first = new ArrayList<>(), second = new ArrayList<>();
        x5.onPermissionRequest("https://site.example", 6L, (origin, resources, retain) -> first.add(resources));
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // the system dialog is still open: the second request is cancelled at once (empty results)
        x5.onPermissionRequest("https://site.example", 6L, (origin, resources, retain) -> second.add(resources));
        assertEquals("the first request is told no", 1, first.size());
        assertEquals(Long.valueOf(0L), first.get(0));
        assertEquals(1, second.size());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The late system answer then reaches neither callback, so each one is answered exactly
        // once.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, first.size());
        assertEquals(1, second.size());
    }
}
