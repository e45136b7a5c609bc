/*
 * Hosts a single WebView that loads the "url" extra and shows the "title" extra in the toolbar,
 * following the page's title and load progress as it loads. Two page-initiated flows are bridged
 * to Android runtime permissions. Camera/microphone requests from the chrome extension wait in
 * permissionCallback, permissionOrigin and permissionResources until respondToPermission answers
 * them. Image file-chooser requests wait in filePathCallback through the permission check, the
 * gallery-or-camera chooser and onActivityResult, which delivers a downscaled JPEG copy or null. A
 * newer request of either kind answers the pending older one before replacing it, and downloads
 * are handed to whatever app can view the URL.
 */
package com.dranevan.assetandroid.activity.common;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.click.ThrottleClickListener;
import com.dranevan.assetandroid.util.Logger;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebChromeClientExtension;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.MediaAccessPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yalantis.ucrop.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class ASWebViewActivity extends ToolbarActivity {
    /**
     * Protected so subclasses can drive the page; it is null once onDestroy has run.
     */
    protected WebView webView;
    private TextView titleView;
    private ProgressBar progressBar;
    private String pageUrl;
    private String pageTitle;

    /**
     * Pending media-permission request: callback, origin and requested resource bits are set
     * together in onPermissionRequest and reset together (null, null, 0) after respondToPermission
     * answers.
     */
    private MediaAccessPermissionsCallback permissionCallback;
    private String permissionOrigin;
    private long permissionResources = 0;

    /**
     * Pending file-chooser callback from onShowFileChooser; the success path in onActivityResult
     * and cancelFileChooser each answer it and then reset it to null.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Camera target of the latest launchImageChooser; onActivityResult falls back to it when the
     * chooser returns no data Uri.
     */
    private File cameraImageFile;

    private ProxyWebChromeClientExtension permissionExtension = new ProxyWebChromeClientExtension() {
        @Override
        public boolean onPermissionRequest(String origin, long resources,
                                           MediaAccessPermissionsCallback callback) {
            Logger.getInstance().logDebug("ProxyWebChromeClientExtension.onPermissionRequest:" +
                    "$0:" + origin +
                    "  $1:" + resources);
            // Only one media request is held: a still-pending earlier one is answered with no
            // resources (0L) so its page is not left waiting, then replaced by the new callback.
            if (permissionCallback != null) {
                MediaAccessPermissionsCallback oldCallback = permissionCallback;
                oldCallback.invoke(permissionOrigin, 0L, false);
                permissionCallback = callback;
            }else{
                permissionCallback = callback;
            }
            permissionOrigin = origin;
            permissionResources = resources;
            // Returning true claims the request; respondToPermission answers it either right away
            // or after the system permission dialog.
            requestMediaPermissions();
            return true;
        }
    };
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            // Shown at each page start and hidden in onPageFinished; onProgressChanged fills it in
            // between.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            return super.shouldOverrideUrlLoading(webView, s);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    };
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView webView, String url, final String message, final JsResult result) {
            // The dialog only informs: result.confirm() runs right after show(), so the page's
            // script resumes without waiting for the button.
            AlertDialog.Builder builder = new AlertDialog.Builder(ASWebViewActivity.this.webView.getContext());
            builder.setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.common_done), null);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            titleView.setText(title);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            progressBar.setProgress(newProgress);
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            Logger.getInstance().logDebug("onShowFileChooser----> acceptType:" + Arrays.toString(acceptTypes));

            // A still-pending chooser callback is answered with null before a new one is taken, so
            // at most one is outstanding.
            if (ASWebViewActivity.this.filePathCallback != null) {
                ASWebViewActivity.this.filePathCallback.onReceiveValue(null);
            }

            if (acceptTypes[0].equals("image/*")) {
                ASWebViewActivity.this.filePathCallback = filePathCallback;
                requestFileChooserPermissions();

            } else {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
            return true;
        }


    };
    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(final String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {


            Logger.getInstance().logDebug(
                    "setDownloadListener.onDownloadStart:" + "\n" +
                            "url:" + url + "\n" +
                            "userAgent:" + userAgent + "\n" +
                            "contentDisposition:" + contentDisposition + "\n" +
                            "mimetype:" + mimetype + "\n" +
                            "contentLength:" + contentLength);

            // Every download, whatever its MIME type or length, goes to openDownloadUrl, which
            // uses only the URL.
            openDownloadUrl(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_only_webview);
        initializeToolbar(R.id.tb_only_webview,0);
        initComonEventListener();
        titleView = findViewById(R.id.tb_tv_title);
        progressBar = findViewById(R.id.only_webview_progressbar);
        webView = findViewById(R.id.only_web_webview);

        // Tapping the toolbar scrolls the page back to the top; the null check covers webView
        // after onDestroy.
        findViewById(R.id.tb_only_webview).setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottledClick(View view) {
                if (webView != null){
                    webView.scrollTo(0, 0);
                }
            }
        });
        // Must run before loadUrl so settings, clients, extension and download listener are in
        // place for the first page.
        initWebView();

        Intent intent = getIntent();
        pageUrl = intent.getStringExtra("url");
        pageTitle = intent.getStringExtra("title");
        // With a missing or empty "url" extra nothing loads and a toast is shown, but the activity
        // stays open.
        if (pageUrl != null && pageUrl.length() > 0) {
            webView.loadUrl(pageUrl);
        } else {
            showShortToast(this, getResources().getString(R.string.app_error_no_url));
        }

        // A given title shows until onReceivedTitle replaces it with the page's own title; without
        // one the toolbar waits for that callback.
        if (pageTitle != null && pageTitle.length() > 0) {
            titleView.setText(this.pageTitle);
        }

    }


    @Override
    protected void onDestroy() {
        // Destroying and nulling the view lets the toolbar click listener's null check skip it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        //启用支持javascript
        webSettings.setJavaScriptEnabled(true);
        //启用文件访问
        webSettings.setAllowFileAccess(true);
        //启用支持图片缩放
        webSettings.setSupportZoom(true);
        //启用数据库
        webSettings.setDatabaseEnabled(true);
        //启用文件访问
        webSettings.setAllowFileAccess(true);
        //启用本地DOM存储
        webSettings.setDomStorageEnabled(true);

        // The extension receives media permission requests, the chrome client handles alerts,
        // titles, progress and file choosers, the view client toggles the progress bar, and the
        // listener routes downloads.
        webView.setWebChromeClientExtension(permissionExtension);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(downloadListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView's history while it can go back; only at the first page does the
        // key reach the default handling.
        if ((webView.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 存储、摄像头权限，获得后打开图片选择
     */
    private void requestFileChooserPermissions() {
        // Storage write and camera are both needed because the chooser offers a gallery pick and a
        // camera capture into external cache; if either is missing both are requested and the flow
        // resumes in onRequestPermissionsResult under REQUEST_CODE_FILE_CHOOSE_PERMISSION.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            launchImageChooser();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA},
                    REQUEST_CODE_FILE_CHOOSE_PERMISSION);
        }
    }

    private void requestMediaPermissions() {
        // Both permissions must already be held to answer at once; otherwise the answer waits for
        // onRequestPermissionsResult under REQUEST_CODE_WEBVIEW_PERMISSION.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            respondToPermission(true);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                    REQUEST_CODE_WEBVIEW_PERMISSION);
        }
    }

    private void respondToPermission(boolean granted) {
        if (granted) {
            // The requested bits are masked to camera and microphone, so a request of 7 yields 7 &
            // 6 = 6, and a camera-only request of 2 yields 2.
            if (permissionCallback != null) {
                // 6 = 2 (camera) | 4 (microphone)
                permissionCallback.invoke(permissionOrigin, permissionResources & 6L, false);
                permissionCallback = null;
                permissionOrigin = null;
                permissionResources = 0;
            }
        } else {
            showLongToast(this, getResources().getString(R.string.app_tips_permissions_microphone));
            if (permissionCallback != null) {
                // On denial, whichever single permission is still held is granted, microphone
                // checked first (4), then camera (2), else 0, masked by the request; a camera-only
                // request (2) with only the microphone held gets 4 & 2 = 0.
                long resource = 0;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
                        PackageManager.PERMISSION_GRANTED) {
                    resource = 4L;
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED) {
                    resource = 2L;
                }
                permissionCallback.invoke(permissionOrigin, resource & permissionResources, false);
                // Clearing after the answer lets the next onPermissionRequest see nothing pending.
                permissionCallback = null;
                permissionOrigin = null;
                permissionResources = 0;
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.getInstance().logDebug("onRequestPermissionsResult:" + requestCode + "----> permissions:" + Arrays.toString(permissions) + "----> grantResults:" + grantResults);

        if (requestCode == REQUEST_CODE_FILE_CHOOSE_PERMISSION) {
            // Granted only when at least two results came back and both are granted; an empty
            // array counts as denied.
            boolean granted = (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED);
            // Granted with no callback pending launches nothing; denial always cancels any pending
            // callback.
            if (granted && filePathCallback != null) {
                launchImageChooser();
            } else if (!granted) {
                showLongToast(this, getResources().getString(R.string.app_tips_permissions_camera_album));
                cancelFileChooser();
            }
        } else if (requestCode == REQUEST_CODE_WEBVIEW_PERMISSION) {
            boolean granted = (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED);
            // Same two-result rule; on denial respondToPermission still grants any single
            // permission that is held.
            respondToPermission(granted);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the chooser started by launchImageChooser; every path ends by delivering
        // one Uri or, through cancelFileChooser, null.
        if (requestCode == FILE_CHOOSER_RESULT) {
            Uri captureUri = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                captureUri = data.getData(); //返回的图片全路径
            }

            // A camera capture writes to cameraImageFile and may return no data Uri, so a null
            // result falls back to that file when it exists, and the media-scanner broadcast
            // registers it.
            if(captureUri == null) {
                if (cameraImageFile != null && cameraImageFile.exists()) {
                    //防止picker会返回null
                    captureUri = Uri.fromFile(cameraImageFile);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, captureUri));
                }
            }

            if (captureUri != null) {
                // FileUtils.getPath turns the Uri into a file path; an empty path or a missing or
                // non-regular file falls through to cancelFileChooser.
                String imagePath = FileUtils.getPath(this, captureUri);
                if (!TextUtils.isEmpty(imagePath)) {
                    File file = new File(imagePath);
                    if (file.exists() && file.isFile()) {
                        // Subsampled toward 1580x1000 and recompressed toward 1024 KB, then
                        // written as a new JPEG in external cache named by the current millisecond
                        // time, so the page gets a copy rather than the picked file.
                        Bitmap bitmap = decodeSampledBitmap(imagePath, 1580, 1000, 1024);
                        File newFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");

                        boolean saved = bitmap != null && saveBitmap(bitmap, newFile);

                        if (saved) {
                            Uri fileUri;
                            // Same Uri rule as launchImageChooser: a FileProvider content Uri from
                            // API 24, a file Uri below.
                            if (Build.VERSION.SDK_INT >= 24) {
                                fileUri = FileProvider.getUriForFile(this, getApplicationInfo().packageName + ".fileprovider", newFile);
                            } else {
                                fileUri = Uri.fromFile(newFile);
                            }

                            if (filePathCallback != null && fileUri != null) {
                                Uri[] uris = new Uri[1];
                                uris[0] = fileUri;
                                filePathCallback.onReceiveValue(uris);
                                filePathCallback = null;
                                return;
                            }
                        }
                    }
                }
            }
            cancelFileChooser();
        }
    }

    /**
     * Answers the pending chooser with null, meaning no file was chosen, and clears it; with none
     * pending it does nothing.
     */
    private void cancelFileChooser() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * Request codes telling the chooser result and the two permission requests apart in
     * onActivityResult and onRequestPermissionsResult.
     */
    private static final int FILE_CHOOSER_RESULT = 600;
    private static final int REQUEST_CODE_FILE_CHOOSE_PERMISSION = 606;
    private static final int REQUEST_CODE_WEBVIEW_PERMISSION = 610;

    private void launchImageChooser() {
        // Create an image gallary intent
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
        galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Create camera intent
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each launch sets a fresh file named by the current millisecond time, replacing any
        // earlier camera target.
        cameraImageFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");

        Uri captureFileUri;
        if (Build.VERSION.SDK_INT >= 24) {
            captureFileUri = FileProvider.getUriForFile(this, getApplicationInfo().packageName + ".fileprovider", cameraImageFile);
        } else {
            captureFileUri = Uri.fromFile(cameraImageFile);
        }

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureFileUri);

        // The gallery pick is the chooser's main intent and the camera capture an extra initial
        // option; either outcome returns to onActivityResult as FILE_CHOOSER_RESULT.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.common_upload_image));
        chooser.putExtra(Intent.EXTRA_INTENT, galleryIntent);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        startActivityForResult(chooser, FILE_CHOOSER_RESULT);
    }

    /**
     * The first decode with inJustDecodeBounds reads only the dimensions. inSampleSize is the
     * larger of the truncated width and height ratios: a 4000x3000 image against 1580x1000 gives
     * ratios 2 and 3, so 3. Ratios of 0 or 1 mean no subsampling. An undecodable file returns
     * null; otherwise the result comes from compressBitmap.
     */
    public static Bitmap decodeSampledBitmap(String path, float width, float height, int maxKb) {
// 首先进行缩放
// 把图片的大小，放入内存中去，但是没有生成该图片
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        // 设置缩放比
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        // 缩放到原来的1/sampleSize
        int widthRatio = (int) (w / width);
        int highRatio = (int) (h / height);
        int ratio = widthRatio < highRatio ? highRatio : widthRatio;

        options.inSampleSize = (ratio <= 1) ? 1 : ratio;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

// 然后在进行一次按比例压缩
        return compressBitmap(bitmap, maxKb);

    }

    /**
     * Starts at JPEG quality 100 and lowers it by 10 until the size in whole KB (bytes / 1024,
     * truncated) is at most maxKb: 1500 KB at 100 then 900 KB at 90 stops at 90. The final bytes
     * are decoded into a new Bitmap, so callers get the JPEG-degraded pixels, not the bytes.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
// quality:0-100 0为最小体积
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
// maxSize是当前的大小（KB）
        int maxSize = baos.toByteArray().length / 1024;
        while (maxSize > maxKb) {
            baos.reset();
// quality每次递减10
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            maxSize = baos.toByteArray().length / 1024;
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * A ".png" name, matched case-insensitively, gets PNG and any other name JPEG at quality 100,
     * with parent directories created as needed. It returns compress's result, or false when the
     * stream can't be opened or written.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        OutputStream os = null;
        try {
            file.deleteOnExit();
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            os = new BufferedOutputStream(new FileOutputStream(file));
            boolean success;
            final String name = file.getName().toLowerCase();
            if (name.endsWith(".png")) {
                success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            } else {
                success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            }

            os.flush();
            os.close();
            // Nulling after a successful close keeps the finally block from closing it again.
            os = null;
            return success;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Only the URL is used: ACTION_VIEW lets whatever installed app handles it take over, and with
     * no handler the request is just logged.
     */
    private void openDownloadUrl(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.getInstance().logDebug("openDownloadUrl: no activity for " + url);
        }
    }
}
