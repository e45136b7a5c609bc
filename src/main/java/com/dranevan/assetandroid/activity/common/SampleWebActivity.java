/*
 * Shows one web page in a WebView with toolbar titles, a load progress bar, an optional share
 * button and image upload from page file inputs. Callers start it through openLinkWebPage, whose
 * extras onCreate reads; if no LinkInfo came with them, one is fetched from the server. For links
 * whose publisher id matches a fixed value, an open event is reported once both the page has
 * finished loading and linkInfo is present, in whichever order they arrive, and a close event is
 * reported on each onStop. A file request from the page runs through the permission check, a
 * chooser intent and onActivityResult, where the picked or captured image is shrunk, saved to the
 * cache and handed to the page's pending callback.
 */
package com.dranevan.assetandroid.activity.common;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.moments.MomentsAddActivity;
import com.dranevan.assetandroid.bean.LinkInfo;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.click.ThrottleClickListener;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.AnalyticsUtil;
import com.dranevan.assetandroid.util.DateUtil2;
import com.dranevan.assetandroid.util.TintUtil;
import com.dranevan.assetandroid.wxapi.WxShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yalantis.ucrop.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Also acts as the click listener for the share icon and for every button in the share dialog.
 */
public class SampleWebActivity extends ToolbarActivity {

    /**
     * Toolbar title from the "title" extra; it is shown only when non-empty.
     */
    private String title;
    /**
     * The share dialog. A new one is built on each tap of the share icon, and the dialog buttons
     * that dismiss it can only be pressed after it exists.
     */
    private Dialog dialog;
    private TextView tvTitleBack;
    private TextView tvTitle;
    private ImageView ivShare;
    private WebView wbGame;
    private ProgressBar progressBar;

    private LinkInfo linkInfo;
    /**
     * Request code for the combined storage and camera permission request, matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_CODE = 0x25E;
    /**
     * The page URL from the launch intent. It is set only in onCreate and is not updated as the
     * WebView navigates, so statistics and share URLs always refer to the first page.
     */
    private String url;
    /**
     * Default share thumbnail, decoded in onCreate and recycled in onDestroy.
     */
    private Bitmap bitmap;
    private boolean isShow;
    private static final int REQUEST_CODE_FILE_CHOOSER = 0x258;

    /**
     * Pending answer for the page's file input. It is set by onShowFileChooser and answered once,
     * with a Uri or with null, then set to null.
     */
    public ValueCallback<Uri[]> mUploadCallBackAboveL;
    /**
     * Path the camera app is told to write to. A new timestamped name is made for each chooser
     * launch, so a file from an earlier capture is never reused.
     */
    private File mCameraFile;

    /**
     * Tracks load progress and sends some app-scheme links out of the WebView.
     */
    private WebViewClient webViewClient = new WebViewClient(){
        // Runs for each finished load, so openTimeInterval holds the latest finish time, and the
        // close report measures reading time from that moment.
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);

            openTimeInterval = new Date().getTime();
            tryReportOpenDataOnce();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        // The request-based overload defers to the default handling; only the String overload
        // below intercepts schemes.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        // Returning true keeps the WebView from loading the URL itself. Each intercepted case
        // returns true whether or not the external app could be opened.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Interception applies only when the activity started with a non-empty URL; otherwise
            // every link gets default handling.
            if(SampleWebActivity.this.url!=null&&SampleWebActivity.this.url.length() > 0){
                // URLs starting with the Base64-encoded prefix are opened externally via
                // ACTION_VIEW and logged as a tracked click, or a toast is shown when isWxInstall
                // returns false.
                if(url.startsWith(DateUtil2.decodeText(Base64.decode("d2VpeGluOi8vd2FwL3BheT8=", 0)))){
                    if (isWxInstall()) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        AnalyticsUtil.trackNonGamingClick(AnalyticsUtil.ButtonEvent.Sponsored_ClassRoom_Pay.toString());
                    }else {
                        showShortToast(SampleWebActivity.this, SampleWebActivity.this.getResources().getString(R.string.tips_pay_abort_wx_install));
                    }
                    return true;
                }else if(TextUtils.equals(url, "weixin://")){
                    if(isWxInstall()){
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }else{
                        showShortToast(SampleWebActivity.this, SampleWebActivity.this.getResources().getString(R.string.tips_wx_not_install));
                    }
                    return true;
                    //微信登陆
                }else if(url.startsWith("https://open.weixin.qq.com/connect/oauth2/authorize?")){
                    return true;
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient(){
        // Replaces the page's alert() with a native dialog. result.confirm() runs right after
        // show(), so page script goes on without waiting for the button tap.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            AlertDialog.Builder builder = new AlertDialog.Builder(wbGame.getContext());
            builder.setMessage(message)
                    .setPositiveButton(
                            SampleWebActivity.this.getResources().getString(R.string.common_done),
                            null);
            builder.setCancelable(false);
            builder.create().show();
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        // Mirrors WebView progress (0 to 100) onto the bar that onPageStarted shows and
        // onPageFinished hides.
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
        }

        // Returning true tells the WebView the app will answer filePathCallback. The answer comes
        // later from onActivityResult or from clearUploadMessage.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mUploadCallBackAboveL = filePathCallback;
            checkPermissionBeforeChoose();
            return true;
        }
    };

    /**
     * Latch so the open event is sent at most once per activity instance.
     */
    private boolean isReportOpen = false;
    /**
     * Epoch millis of the latest finished page load. Zero means no page has finished yet, which
     * both blocks the open report and makes the close duration 0.
     */
    private long openTimeInterval = 0;

    /**
     * The extra keys written here must match the ones onCreate reads. linkInfo may be null, in
     * which case onCreate requests it using the URL.
     */
    public static void openLinkWebPage(Activity context, String url, String title, String titleback, boolean isShow, LinkInfo linkInfo){
        Intent intent = new Intent(context, SampleWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("titleback", titleback);
        intent.putExtra("isShow", isShow);
        intent.putExtra("LINK_INFO", linkInfo);
        context.startActivity(intent);
    }

    /**
     * The clients are attached before loadUrl, so the first page's callbacks reach them. Without a
     * URL a toast is shown, nothing loads and no LinkInfo is requested, so the open report can
     * never fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_web);
        initializeToolbar(R.id.tb_web, 0);
        initComonEventListener();
        progressBar = (ProgressBar) findViewById(R.id.pb_web);
        wbGame = (WebView) findViewById(R.id.wb_web);
        WebSettings webSettings = wbGame.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        wbGame.setWebChromeClient(webChromeClient);
        wbGame.setWebViewClient(webViewClient);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        if(url!=null&&url.length() > 0){
            wbGame.loadUrl(url);
        }else{
            showShortToast(this, SampleWebActivity.this.getResources().getString(R.string.app_error_no_url));
        }

        tvTitleBack = (TextView) findViewById(R.id.tb_tv_back2);
        tvTitle = (TextView) findViewById(R.id.tb_tv_back3);
        ivShare = (ImageView) findViewById(R.id.tb_iv_share);
        ivShare.setOnClickListener(this);

        title = intent.getStringExtra("title");
        if(title!=null&&title.length() > 0){
            tvTitle.setText(title);
        }

        String titleBack = intent.getStringExtra("titleback");
        if(titleBack!=null&&titleBack.length() > 0){
            tvTitleBack.setText(titleBack);
        }

        isShow = intent.getBooleanExtra("isShow", false);
        if(isShow){
            Drawable drawable = TintUtil.tintDrawable(getDrawable(R.drawable.shareicon), Color.BLACK);
            ivShare.setImageDrawable(drawable);
            ivShare.setVisibility(View.VISIBLE);
        }

        linkInfo = (LinkInfo)intent.getSerializableExtra("LINK_INFO");
        // Fetches metadata only when it was not passed in; both the share actions and the open
        // report need it.
        if(url!=null&&url.length() > 0 && linkInfo==null){
            requestLinkInfo(url);
        }

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.link_default_w,null);

        // A tap on the toolbar scrolls the page back to the top. The null check covers taps
        // arriving after onDestroy has released the WebView.
        findViewById(R.id.tb_web).setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if(wbGame!=null){
                    wbGame.scrollTo(0,0);
                }
            }
        });
    }

    /**
     * The WebView is destroyed and nulled here. onStop runs before this, so the close report can
     * still read the page title.
     */
    @Override
    protected void onDestroy() {
        if(wbGame!=null){
            wbGame.destroy();
            wbGame = null;
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
        WxShareHelper.releaseShareApi(this);
    }

    /**
     * Runs on every stop, so leaving for the file chooser, a share screen or the background each
     * sends a close event.
     */
    @Override
    protected void onStop() {
        reportWebPageCloseStatistics();
        super.onStop();
    }

    /**
     * The dialog cases assume showShareBottomDialog created dialog. The two share cases do nothing
     * until linkInfo has arrived.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tb_iv_share:
                showShareBottomDialog();
                break;
            case R.id.dlg_iv_sceneSession:
                dialog.dismiss();
                // Adds "wx_session" as the share type when the publisher matches, then passes that
                // URL, linkInfo's title and url, and the thumbnail to shareWebLink.
                String sessionUrl = addAssetCustomParamsIfLinkIsAssetClubAccountPublished("wx_session");

                if (linkInfo != null) {
                    WxShareHelper.shareWebLink(this, SendMessageToWX.Req.WXSceneSession, sessionUrl,
                            linkInfo.getTitle(), linkInfo.getUrl(), bitmap);
                }
                break;
            case R.id.dlg_iv_sceneTimeline:
                dialog.dismiss();
                String timelineUrl = addAssetCustomParamsIfLinkIsAssetClubAccountPublished("wx_timeline");

                if (linkInfo != null) {
                    WxShareHelper.shareWebLink(this, SendMessageToWX.Req.WXSceneTimeline, timelineUrl,
                            linkInfo.getTitle(), linkInfo.getUrl(), bitmap);
                }
                break;
            case R.id.dlg_iv_moment:
                dialog.dismiss();
                shareToMoment();
                break;
            case R.id.dialog_tv_cancel:
                dialog.dismiss();
                break;
        }
    }

    /**
     * setUrl changes linkInfo in place, so a later share passes this rewritten URL as
     * linkInfo.getUrl().
     */
    private void shareToMoment() {
        if (linkInfo == null) {
            return;
        }

        String momentUrl = addAssetCustomParamsIfLinkIsAssetClubAccountPublished("inapp_publicmoment");
        linkInfo.setUrl(momentUrl);

        Intent intent = new Intent(this, MomentsAddActivity.class);
        intent.putExtra("LINK_INFO", linkInfo);
        startActivity(intent);
    }

    /**
     * Back first walks the WebView history; the activity handles the key only when the WebView has
     * nowhere to go back to.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(wbGame.canGoBack()&&keyCode== KeyEvent.KEYCODE_BACK){
            wbGame.goBack();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * All four dialog views send their clicks to onClick, which tells them apart by id.
     */
    private void showShareBottomDialog(){
        dialog = new Dialog(this, R.style.BottomDialog);
        View dialogContent = LayoutInflater.from(this).inflate(
                R.layout.dialog_share_web, null);
        dialog.setContentView(dialogContent);
        dialogContent.findViewById(R.id.dlg_iv_sceneSession).setOnClickListener(this);
        dialogContent.findViewById(R.id.dlg_iv_sceneTimeline).setOnClickListener(this);
        dialogContent.findViewById(R.id.dlg_iv_moment).setOnClickListener(this);
        dialogContent.findViewById(R.id.dialog_tv_cancel).setOnClickListener(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        setDialogWidthMathParent(dialog);
        dialog.show();
    }

    /**
     * POSTs the page URL to "/common/link". On success the response map is turned into a LinkInfo
     * through a fastjson round trip, and the open report is retried because the page may have
     * finished first. On failure linkInfo stays null, so shares do nothing and no open event is
     * sent.
     */
    private void requestLinkInfo(String titleUrl){
        Map<String, Object> params = new HashMap<>();
        params.put("url", titleUrl);
        ApiClient.getInstance().request(HttpMothod.POST, "/common/link", params, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map response) {
                String json = JSON.toJSONString(response);  //将map转换json字符串
                linkInfo = JSON.parseObject(json, LinkInfo.class);
                tryReportOpenDataOnce();
            }

            @Override
            public void onFailure(int code, int bizCode, Map response) {

            }
        });
    }

    /**
     * Builds a new API instance on each call just to ask whether the app is installed.
     */
    public boolean isWxInstall(){
        IWXAPI wXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        return wXAPI.isWXAppInstalled();
    }

    /**
     * Before Android M, permissions are granted at install time, so the chooser opens directly.
     * Otherwise both permissions are requested together whenever either one is missing.
     */
    private void checkPermissionBeforeChoose() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showFileChooser();
        } else {
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

            if (writePermission != PackageManager.PERMISSION_GRANTED ||
                    cameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]
                        {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                        }, PERMISSION_CODE);
            } else {
                showFileChooser();
            }
        }
    }

    /**
     * Both results must be granted. The length check covers an interrupted request that returns
     * empty arrays. On denial the page's callback gets null so its file input can be used again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_CODE) {
            boolean hasPermission = grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                showFileChooser();
            } else {
                showLongToast(this, getResources().getString(R.string.app_tips_permissions_camera_album));
                clearUploadMessage();
            }
        }
    }

    /**
     * The gallery pick is the main intent and the camera capture is offered as an extra choice,
     * both inside one system chooser.
     */
    private void showFileChooser() {
        Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mCameraFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(this, getApplicationInfo().packageName + ".fileprovider", mCameraFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.common_upload_image));
        chooserIntent.putExtra(Intent.EXTRA_INTENT, albumIntent);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        startActivityForResult(chooserIntent, REQUEST_CODE_FILE_CHOOSER);
    }

    /**
     * Every path that does not deliver a compressed file, including cancel, missing path or a
     * failed save, falls through to clearUploadMessage, so the page always gets an answer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            Uri uri = null;
            if (data != null && resultCode == RESULT_OK) {
                uri = data.getData();
            }

            // A camera capture with EXTRA_OUTPUT usually returns no data Uri, so the photo is
            // taken from mCameraFile. That file is set in showFileChooser, but it is null if the
            // activity was recreated meanwhile.
            if (uri == null && mCameraFile != null && mCameraFile.exists()) {
                uri = Uri.fromFile(mCameraFile);
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
            }

            if (uri != null) {
                String path = FileUtils.getPath(this, uri);
                if (!TextUtils.isEmpty(path)) {
                    File uploadFile = new File(path);
                    if (uploadFile.exists() && uploadFile.isFile()) {
                        // Samples the image down to about 1580 by 1000 and keeps its JPEG encoding
                        // within 1024 KB, then writes a fresh cache file so the original is left
                        // alone.
                        Bitmap bitmap = getCompressBitmap(path, 1580, 1000, 1024);
                        File compressFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
                        if (bitmap != null && saveBitmapToFile(bitmap, compressFile)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(this, getApplicationInfo().packageName + ".fileprovider", compressFile);
                            } else {
                                uri = Uri.fromFile(compressFile);
                            }

                            // The Uri[] callback exists only from Lollipop, so on older versions
                            // the code falls through and the callback is cleared with null.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (mUploadCallBackAboveL != null && uri != null) {
                                    mUploadCallBackAboveL.onReceiveValue(new Uri[]{uri});
                                    mUploadCallBackAboveL = null;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            clearUploadMessage();
        }
    }

    /**
     * A null answer tells the WebView the selection was cancelled. Nulling the field ensures the
     * callback is answered only once.
     */
    private void clearUploadMessage() {
        if (mUploadCallBackAboveL != null) {
            mUploadCallBackAboveL.onReceiveValue(null);
            mUploadCallBackAboveL = null;
        }
    }

    /**
     * Decodes in two passes: first the bounds only, then pixels at inSampleSize. For a 4000 by
     * 3000 image with ww 1580 and hh 1000, be = 2 and beH = 3, so 3 is used; BitmapFactory rounds
     * this down to a power of two, giving about 2000 by 1500. If the file cannot be decoded, the
     * bounds are negative, be becomes 1 and the second decode returns null.
     */
    public static Bitmap getCompressBitmap(String path, float ww, float hh, int maxSize) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 只读取图片尺寸，此时把options.inJustDecodeBounds 设为true
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);// 此时返回bm为空
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 缩放比取宽、高缩放比中较大的一个
        int be = (int) (w / ww);
        int beH = (int) (h / hh);
        if (be < beH)
            be = beH;
        if (be <= 1)
            be = 1;// be=1表示不缩放
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(path, newOpts);
        if (bitmap == null) {
            return null;
        }
        // 压缩好比例大小后再进行质量压缩
        return compressImage(bitmap, maxSize); // 这里压缩到maxSize kb以内
    }

    /**
     * Re-encodes as JPEG at quality 100, 90, 80 and so on until the size in whole KB is at most
     * maxSize; 1,049,599 bytes counts as 1024 KB. It returns pixels decoded from the last
     * encoding, with its quality loss, not the bytes themselves.
     */
    public static Bitmap compressImage(Bitmap image, int maxSize) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while ( baos.toByteArray().length / 1024>maxSize) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    /**
     * The format is picked from the file name: ".png" gives PNG, anything else JPEG, both at
     * quality 100. The return value is compress's own result, and any I/O exception returns false.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        BufferedOutputStream stream = null;
        try {
            // Only registers the file for deletion when the process's VM exits; it does not delete
            // it now.
            file.deleteOnExit();
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            stream = new BufferedOutputStream(new FileOutputStream(file));
            boolean result;
            if (file.getName().toLowerCase().endsWith(".png")) {
                result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } else {
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            }

            stream.flush();
            stream.close();
            // Nulling the stream after a successful close stops the finally block from closing it
            // twice.
            stream = null;
            return result;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Called from both onPageFinished and the LinkInfo response, so whichever comes second sends
     * the report. If LinkInfo came with the intent, the first finished load sends it.
     */
    private void tryReportOpenDataOnce() {
        if (!isReportOpen && linkInfo != null && openTimeInterval > 0) {
            isReportOpen = true;
            reportWebPageOpenStatistics();
        }
    }

    /**
     * Reports only for the matching publisher. The extra info falls back to the page title when it
     * is empty.
     */
    private void reportWebPageOpenStatistics() {
        if (isAssetClubPublisher(url)) {
            String extDesc = getExtDescWithThisUrl(url);
            if (extDesc == null || extDesc.length() == 0) {
                extDesc = wbGame.getTitle();
            }
            Map<String, String> kv = new HashMap<String, String>();
            if(this.linkInfo!=null){
                if(linkInfo.getId()!=null&&!linkInfo.getId().isEmpty()){
                    kv.put("link_id", this.linkInfo.getId());
                }
                if(linkInfo.getTitle()!=null&&!linkInfo.getTitle().isEmpty()){
                    kv.put("link_title", this.linkInfo.getTitle());
                }
            }
            kv.put("link_extInfo", extDesc);

            Map<String, String> lastData = new HashMap<>();
            // Every value is cut to its first 15 characters, so "Weekly market review" is sent as
            // "Weekly market r".
            for(String key : kv.keySet()){
                if(kv.get(key).length() > 15){
                    lastData.put(key, kv.get(key).substring(0, 15));
                }else{
                    lastData.put(key, kv.get(key));
                }
            }
            AnalyticsUtil.trackEvent(AnalyticsUtil.publicLinkOpenId, lastData);
        }
    }

    /**
     * Duration is measured from the latest finished load; 0 if none finished. The close event gets
     * the values cut to 15 characters.
     */
    private void reportWebPageCloseStatistics() {
        if (isAssetClubPublisher(url)) {
            String extDesc = getExtDescWithThisUrl(url);
            if (extDesc == null || extDesc.length() == 0) {
                extDesc = wbGame.getTitle();
            }

            long durationTime = openTimeInterval > 0 ? new Date().getTime() - openTimeInterval : 0;

            Map<String, String> kv = new HashMap<String, String>();
            if(this.linkInfo!=null){
                if(linkInfo.getId()!=null&&!linkInfo.getId().isEmpty()){
                    kv.put("link_id", this.linkInfo.getId());
                }
                if(linkInfo.getTitle()!=null&&!linkInfo.getTitle().isEmpty()){
                    kv.put("link_title", this.linkInfo.getTitle());
                }
            }
            kv.put("link_extInfo", extDesc);
            kv.put("read_timeL", "" + durationTime);

            //每个值截断为最多15个字符
            Map<String, String> lastData = new HashMap<>();
            for(String key : kv.keySet()){
                if(kv.get(key).length() > 15){
                    lastData.put(key, kv.get(key).substring(0, 15));
                }else{
                    lastData.put(key, kv.get(key));
                }
            }
            // The read event is sent only after more than 10000 ms and uses the uncut values, so
            // read_timeL "12345" and full titles are kept.
            AnalyticsUtil.trackEvent(AnalyticsUtil.publicLinkCloseId, lastData);

            //超过10秒再记录阅读
            if(durationTime>1000*10){
                AnalyticsUtil.trackEvent(AnalyticsUtil.publicLinkReadId, kv);
            }
        }
    }

    /**
     * Returns this.url unchanged unless the publisher matches, or when the URL already carries the
     * same share type. Otherwise it rebuilds the query without any share-type values and appends
     * the new one at the end, so "?a=1&K=x&b=2" with "wx_session" becomes "?a=1&b=2&K=wx_session",
     * where K is the share-type key.
     */
    private String addAssetCustomParamsIfLinkIsAssetClubAccountPublished(String shareType) {
        String goalUrl = this.url;
        if (isAssetClubPublisher(goalUrl)) {
            Uri uri = Uri.parse(url);

            String shareTypeInUrl = uri.getQueryParameter(AnalyticsUtil.shareTypeKey);
            if (shareTypeInUrl != null && shareTypeInUrl.equals(shareType)) {
                return url;
            }

            Set<String> paramKeySet = uri.getQueryParameterNames();
            Uri.Builder builder = uri.buildUpon().clearQuery();
            for (String key : paramKeySet) {
                List<String> values = uri.getQueryParameters(key);
                if (key.equals(AnalyticsUtil.shareTypeKey)) {
                    continue;
                }

                for (String value : values) {
                    builder.appendQueryParameter(key, value);
                }
            }
            builder.appendQueryParameter(AnalyticsUtil.shareTypeKey, shareType);

            goalUrl = builder.toString();
        }
        return goalUrl;
    }

    /**
     * True only when the publisher-id query parameter equals the fixed id string; a null or empty
     * URL gives false.
     */
    private boolean isAssetClubPublisher(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String publisherId = uri.getQueryParameter(AnalyticsUtil.publisherIdKey);
        if (publisherId != null
                && publisherId.length() > 0
                && publisherId.equals("6829213651114144435")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the first five characters of linkInfo's title; any exception, such as a null linkInfo
     * or title, leaves it empty. A share type found in the URL is then appended, so title "Market
     * news" with "wx_session" gives "Marke", then "@", the share-type key, "=" and "wx_session".
     */
    private String getExtDescWithThisUrl(String url) {
        String title = "";
        try{
            if(linkInfo.getTitle().length() > 5){
                title = linkInfo.getTitle().substring(0, 5);
            }else{
                title = linkInfo.getTitle();
            }
        }catch (Exception e){

        }
        if (url == null || url.length() == 0) {
            return title;
        }
        Uri uri = Uri.parse(url);
        String shareType = uri.getQueryParameter(AnalyticsUtil.shareTypeKey);

        StringBuilder ext = new StringBuilder();
        ext.append(title);
        if (shareType != null && shareType.length() > 0) {
            ext.append("@" + AnalyticsUtil.shareTypeKey + "=" + shareType);
        }

        return ext.toString();
    }
}
