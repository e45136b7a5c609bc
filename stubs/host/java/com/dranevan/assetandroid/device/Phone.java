// Part of the start (see DeviceMain): the rest of the phone around the app, as DeviceSession's
// commands play it. A Chinese phone (zh-CN); the system's permission dialog (allow / deny); the
// gallery, the camera and the chooser over them (pick / photo / cancel); the address book, a
// contacts provider filled by `contact`; WeChat's answer to a login request (wechat-login); and a
// web page's part in the shown web view (page-link, page-file).
package com.dranevan.assetandroid.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Phone {
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private final Application app;
    private Activity asker, picker;          // the screens waiting for an answer
    private Intent permissions, pickRequest; // what they asked

    /** A Chinese phone: its resources' qualifiers are set by the session; here the default locale and the address book. */
    Phone(Application app) {
        this.app = app;
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** Takes what the system answers itself (permission dialog, gallery, camera, chooser); false for the rest. */
    boolean takes(Intent intent, Activity from) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            asker = from;
            permissions = intent;
            return true;
        }
        if (gallery(intent) != null || camera(intent) != null) {
            picker = from;
            pickRequest = intent;
            return true;
        }
        return false;
    }

    /** The part of the screen the phone shows over the app: pending requests, the web view's page. */
    void print(Activity top) {
        if (asker != null && asker.isDestroyed()) permissions = null; // the screen that asked is gone
        if (picker != null && picker.isDestroyed()) pickRequest = null;
        if (permissions != null) {
            System.out.println("  permission request " + Arrays.toString(permissions.getStringArrayExtra(NAMES)) + ": allow | deny");
        }
        if (pickRequest != null) {
            System.out.println("  " + (Intent.ACTION_CHOOSER.equals(pickRequest.getAction()) ? "chooser \"" + pickRequest.getStringExtra(Intent.EXTRA_TITLE) + "\" " : "")
                    + (gallery(pickRequest) != null ? "gallery: pick <file>  " : "") + (camera(pickRequest) != null ? "camera: photo <file>  " : "") + "| cancel");
        }
        for (WebView w : webViews(top.getWindow().getDecorView(), new ArrayList<>())) {
            System.out.println("  web page " + w.getUrl() + (w.canGoBack() ? " (history: back)" : ""));
        }
    }

    // -- the permission dialog -------------------------------------------------------------------
    void answerPermissions(boolean allow) {
        if (permissions == null) throw new AssertionError("no permission request shown");
        String[] names = permissions.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        // Every requested permission gets the same answer, where the system dialog lets the user
        // allow or deny each permission group separately.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(app).grantPermissions(names); else shadowOf(app).denyPermissions(names);
        Intent request = permissions;
        permissions = null;
        System.out.println("  permissions " + (allow ? "granted " : "denied ") + Arrays.toString(names));
        shadowOf(asker).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
    }

    // -- gallery and camera -----------------------------------------------------------------------
    private static Intent gallery(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            return inner == null ? null : gallery(inner);
        }
        boolean image = intent.getType() != null && intent.getType().startsWith("image/");
        return image && (Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction())) ? intent : null;
    }

    private static Intent camera(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            List<android.os.Parcelable> all = new ArrayList<>();
            all.add(intent.getParcelableExtra(Intent.EXTRA_INTENT));
            android.os.Parcelable[] initial = intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
            if (initial != null) all.addAll(Arrays.asList(initial));
            for (android.os.Parcelable p : all) if (p instanceof Intent && camera((Intent) p) != null) return (Intent) p;
            return null;
        }
        return MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) ? intent : null;
    }

    /** The gallery hands back the chosen pictures of this machine (file:// Uris; several as a ClipData). */
    void pick(String[] files) {
        if (pickRequest == null || gallery(pickRequest) == null) throw new AssertionError("no gallery shown");
        Intent result = new Intent();
        for (String f : files) {
            File file = new File(f).getAbsoluteFile();
            if (!file.isFile()) throw new AssertionError("no file " + f);
            Uri uri = Uri.fromFile(file);
            if (result.getData() == null) result.setData(uri);
            else if (gallery(pickRequest).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                if (result.getClipData() == null) result.setClipData(ClipData.newRawUri(null, result.getData()));
                result.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        answerPick(Activity.RESULT_OK, result);
    }

    /** The camera writes the picture to EXTRA_OUTPUT, as a camera app does, and answers with no data. */
    void photo(String file) throws Exception {
        Intent camera = pickRequest == null ? null : camera(pickRequest);
        if (camera == null) throw new AssertionError("no camera shown");
        // The picture is only ever written to EXTRA_OUTPUT. A camera app that gets no EXTRA_OUTPUT
        // returns a small thumbnail Bitmap in the result's "data" extra, but this one never does.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
            Files.copy(new File(file).toPath(), o);
        }
        System.out.println("  camera: picture written to " + out);
        answerPick(Activity.RESULT_OK, null);
    }

    void cancel() {
        if (pickRequest == null) throw new AssertionError("no gallery or camera shown");
        answerPick(Activity.RESULT_CANCELED, null);
    }

    private void answerPick(int resultCode, Intent data) {
        Intent request = pickRequest;
        pickRequest = null;
        shadowOf(picker).receiveResult(request, resultCode, data);
    }

    // -- the address book -------------------------------------------------------------------------
    void contact(String name, String number) {
        ContentValues person = new ContentValues();
        person.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        person.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        System.out.println("  contacts: added " + app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, person));
    }

    /** The phone's contacts provider: one row a phone number, with its person's name. */
    public static class Contacts extends ContentProvider {
        private final List<String[]> rows = Collections.synchronizedList(new ArrayList<>());

        @Override public boolean onCreate() { return true; }

        /**
         * Projection, selection, its arguments and sort order are all ignored, so every query
         * returns every row with _ID, DISPLAY_NAME and NUMBER, where the contacts provider
         * filters, projects and orders them.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] columns = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            MatrixCursor c = new MatrixCursor(columns);
            synchronized (rows) {
                for (int i = 0; i < rows.size(); i++) c.addRow(new Object[]{i + 1, rows.get(i)[0], rows.get(i)[1]});
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            rows.add(new String[]{v.getAsString(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME),
                    v.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER)});
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override public String getType(Uri uri) { return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE; }
        /**
         * Delete and update change nothing and report 0 rows, where the contacts provider removes
         * or changes the matching rows.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // -- WeChat -----------------------------------------------------------------------------------
    /** WeChat's answer to the login request: the app's WeChat callback screen gets a granted SendAuth.Resp. */
    void wechatLogin(String code) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + Class.forName("com.dranevan.assetandroid.wxapi.WxShareHelper").getField("APP_ID").get(null);
        args.bundle = bundle;
        // sent through the SDK's own channel, from WeChat's package
        Context wechat = new ContextWrapper(app) {
            @Override public String getPackageName() { return MMessageActV2.MM_ENTRY_PACKAGE_NAME; }
        };
        System.out.println("  WeChat answers the login with code " + code + ": " + (MMessageActV2.send(wechat, args) ? "sent" : "not sent"));
    }

    // -- a web page's part ------------------------------------------------------------------------
    private static List<WebView> webViews(View v, List<WebView> out) {
        if (!v.isShown()) return out;
        if (v instanceof WebView) out.add((WebView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static WebView webView(Activity top) {
        List<WebView> shown = webViews(top.getWindow().getDecorView(), new ArrayList<>());
        if (shown.isEmpty()) throw new AssertionError("no web page shown");
        return shown.get(0);
    }

    /** A link tapped in the page: the web view client may take it; else the page loads and joins the history. */
    void pageLink(Activity top, String url) {
        WebView w = webView(top);
        ShadowWebView page = shadowOf(w);
        WebViewClient client = page.getWebViewClient();
        if (client != null && client.shouldOverrideUrlLoading(w, request(url))) {
            System.out.println("  page link " + url + ": taken by the app");
            return;
        }
        if (w.copyBackForwardList().getSize() == 0 && w.getUrl() != null) page.pushEntryToHistory(w.getUrl());
        w.loadUrl(url);
        page.pushEntryToHistory(url);
        // Both callbacks run at once and in turn on this thread, with a null favicon, where a
        // WebView calls them as a real page load starts and later finishes.
        if (client != null) {
            client.onPageStarted(w, url, null);
            client.onPageFinished(w, url);
        }
        System.out.println("  page link " + url + ": loaded");
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** The page's `<input type=file accept=image/*>` tapped: the chrome client shows the file chooser. */
    void pageFile(Activity top) {
        WebView w = webView(top);
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        if (chrome == null) throw new AssertionError("the web view has no chrome client");
        ValueCallback<Uri[]> page = uris -> System.out.println("  page file input receives: " + describe(uris));
        boolean shown = chrome.onShowFileChooser(w, page, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        System.out.println("  page file input: the app " + (shown ? "shows its chooser" : "leaves it to the web view"));
    }

    private String describe(Uri[] uris) {
        if (uris == null) return "nothing";
        StringBuilder s = new StringBuilder();
        for (Uri uri : uris) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, o);
            } catch (Exception e) {
                o.outWidth = -1;
            }
            s.append(uri).append(o.outWidth > 0 ? " (picture " + o.outWidth + "x" + o.outHeight + ")" : " (unreadable)").append(' ');
        }
        return s.toString().trim();
    }
}
