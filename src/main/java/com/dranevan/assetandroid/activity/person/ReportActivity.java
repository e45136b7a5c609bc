/*
 * Runs a feedback screen where the user writes a description, attaches photos, can upload log
 * files, and then submits a report. Photos and logs go through one shared queue, uploaded one at a
 * time: each upload callback records a URL or a failure and then starts the next file. When the
 * queue empties, the state becomes done, and a submit that arrived during the uploads is run
 * again. Compressed photo copies are cached by their source path, so a photo is compressed and
 * uploaded only once, and those copies are deleted when the screen is destroyed. The report text
 * lists every uploaded URL and every failed file from both photos and logs.
 */
package com.dranevan.assetandroid.activity.person;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.common.photopicker.activity.BGAPhotoPickerActivity;
import com.dranevan.assetandroid.common.photopicker.widget.BGASortableNinePhotoLayout;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.dialog.WaitingLoginDialog;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.util.AvatarFileUtils;
import com.dranevan.assetandroid.util.BitmapUtil;
import com.dranevan.assetandroid.util.DeviceInfo;
import com.dranevan.assetandroid.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReportActivity extends ToolbarActivity implements BGASortableNinePhotoLayout.Delegate {
    /**
     * The photo picker result and the storage permission request each use their own code, so the
     * two callbacks below can tell them apart.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 931;
    private static final int REQUEST_CODE_PHOTO_ALBUM = 201;

    /**
     * setUploadState maps each code to status text; uploadState blocks a second log upload and
     * makes a submit wait while its value is STARTED.
     */
    private static final int UPLOAD_STATE_NONE = 0;
    private static final int UPLOAD_STATE_STARTED = 2;
    private static final int UPLOAD_STATE_DONE = 4;
    private static final int UPLOAD_STATE_ERROR = 10;

    private EditText descEdit;
    private Button uploadLogButton;
    private BGASortableNinePhotoLayout photoLayout;
    private TextView submitView;
    private TextView stateView;

    private WaitingLoginDialog loadingDialog;

    private int uploadState = UPLOAD_STATE_NONE;
    /**
     * Files still to upload; the first element is the one in flight, and it is removed only in
     * onFileUploaded.
     */
    private final ArrayList<File> pendingFiles = new ArrayList<>();
    /**
     * Files whose upload failed; a later log-button tap puts them back into the queue, and
     * submitReport writes them into the report text.
     */
    private final ArrayList<File> failedFiles = new ArrayList<>();
    /**
     * Keyed by the absolute path of the uploaded file, so uploading the same file again replaces
     * its URL rather than adding a second one.
     */
    private final HashMap<String, String> uploadedUrls = new HashMap<>();
    /**
     * Maps an original photo path to its compressed temporary copy; it acts as the compression
     * cache and as the list of files that onDestroy deletes.
     */
    private final HashMap<String, String> compressedPaths = new HashMap<>();
    /**
     * Set when submit is tapped while uploads are running; uploadNext calls submitReport again
     * once the queue is empty.
     */
    private boolean submitPending = false;
    /**
     * True only after log files were found and queued, so a done state reached by photo uploads
     * alone still lets the log button list the logs.
     */
    private boolean logsListed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        descEdit = findViewById(R.id.et_repoirt_desc);
        uploadLogButton = findViewById(R.id.reportpage_uploadlog_bt);
        stateView = findViewById(R.id.reportpage_uploadlog_state_tv);
        photoLayout = findViewById(R.id.reportpage_add_layout_photos);

        submitView = findViewById(R.id.tb_tv_submit);
        submitView.setOnClickListener(this);
        findViewById(R.id.tb_tv_back1).setOnClickListener(this);
        findViewById(R.id.tv_reportpage_copy).setOnClickListener(this);
        uploadLogButton.setOnClickListener(this);

        photoLayout.setDelegate(this);
        photoLayout.setScrollContainer(false);
        // Shows the initial status text.
        setUploadState(UPLOAD_STATE_NONE);

        String descHintOne = getResources().getString(R.string.feedback_hint_one);
        String descHintTwo = getResources().getString(R.string.feedback_hint_two);
        String descHintThree = getResources().getString(R.string.feedback_hint_three);
        descEdit.setHint(descHintOne + "\n" + descHintTwo + "\n" + descHintThree);
    }

    @Override
    public void onClick(View v) {
        // Submit and log upload return early; copy and back fall through to super.onClick.
        if (R.id.tb_tv_submit == v.getId()) {
            submitReport();
            return;
        } else if (R.id.reportpage_uploadlog_bt == v.getId()) {
            uploadLogs();
            return;
        } else if (R.id.tv_reportpage_copy == v.getId()) {
            copyWeChatId();
        } else if (R.id.tb_tv_back1 == v.getId()) {
            finish();
        }
        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        // Only the compressed copies are deleted; the user's original photos are not touched.
        for (String path : compressedPaths.values()) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        super.onDestroy();
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void copyWeChatId() {
        AvatarFileUtils.copyToClipboard(getContext(), getResourceStr(R.string.we_chat_id));
        showShortToast(ReportActivity.this, getResourceStr(R.string.copied));
    }


    /**
     * 提交意见反馈
     */
    private void submitReport() {
        // Also re-entered from uploadNext after a deferred submit, by which point every photo is
        // already in compressedPaths.
        String content = getEditTextStr(descEdit);
        if (TextUtils.isEmpty(content)) {
            showShortToast(this, "请详细描述您遇到的问题");
            return;
        }

        hideKeyboard(descEdit);
        // Queues only photos that are not yet compressed; if it starts uploads, or a log upload is
        // already running, the state is STARTED and the submit is deferred.
        uploadImages();
        if (uploadState == UPLOAD_STATE_STARTED) {
            submitPending = true;
            loadingDialog = new WaitingLoginDialog(ReportActivity.this, "请稍后,文件上传中...");
            loadingDialog.startLoading();
            return;
        } else {
            // Clearing the flag stops a later queue drain from submitting a second time; the
            // waiting dialog is closed before the submitting dialog replaces it.
            submitPending = false;
            if (loadingDialog != null) {
                loadingDialog.stopLoading();
            }
            loadingDialog = new WaitingLoginDialog(ReportActivity.this, "正在提交");
            loadingDialog.startLoading();
        }

        String uploadFails = "";
        String files = "";
        String userInfo = "";
        String device = "";
        StringBuilder sbExtra = new StringBuilder();

        // If a call here throws, values set before the exception are kept, and only the empty user
        // or device fields get placeholder text.
        try {
            if (failedFiles.size() > 0) {
                // List.toString on File elements gives their paths in brackets, for example
                // "[/x/a.log, /x/b.jpg]".
                uploadFails = failedFiles.toString();
            }

            if (uploadedUrls.size() > 0) {
                files = uploadedUrls.values().toString();
            }

            userInfo = UserSession.getInstance().getUserInfo().getNickname();
            device = String.format("App:%s; SysV:%s; SysVNum:%s; Brand:%s; SysModel:%s; SysLang:%s",
                    DeviceInfo.getVersionName(this),
                    DeviceInfo.getSystemVersion(),
                    DeviceInfo.getSdkInt(),
                    DeviceInfo.getDeviceBrand(),
                    DeviceInfo.getSystemModel(),
                    DeviceInfo.getSystemLanguage());
        } catch (Exception ex) {
            if (TextUtils.isEmpty(userInfo)) {
                userInfo = "获取用户失败";
            }
            if (TextUtils.isEmpty(device)) {
                device = "获取设备失败";
            }
        }
        // Appended to the user's text, so the body reads like "desc\n**附加信息: UserInfo:name;
        // Device:App:...;" followed by the success and failure parts only when they are non-empty.
        sbExtra.append("\n**附加信息:");
        sbExtra.append(String.format(" UserInfo:%s;", userInfo));
        sbExtra.append(String.format(" Device:%s;", device));
        if (files.length() > 0) {
            sbExtra.append(String.format(" 上传成功:%s;", files));
        }
        if (uploadFails.length() > 0) {
            sbExtra.append(String.format(" 上传失败:%s;", uploadFails));
        }
        content += sbExtra.toString();

        Map<String, Object> body = new HashMap<>();
        body.put("content", content);
        // The URLs are also sent as a separate list alongside the text.
        if (uploadedUrls.size() > 0) {
            body.put("files", new ArrayList<>(uploadedUrls.values()));
        }
        Logger.getInstance().logDebug("submit body:" + body);

        ApiClient.getInstance().request(HttpMothod.POST, "/feedback", body, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map respMap) {
                // Input is locked before the 1000 ms delayed finish, so the report cannot be
                // submitted again in that window.
                lockInput();
                showShortToast(ReportActivity.this, "反馈提交成功");
                new Handler().postDelayed(() -> closeActivity(), 1000);
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Map respMap) {
                // Input stays enabled after a failure, so a retry re-sends the report while
                // reusing the files already uploaded.
                loadingDialog.stopLoading();

                // With no response map or no "msg" in it, the dialog closes without a message.
                if (respMap == null || respMap.get("msg") == null) {
                    return;
                }

                String msg = respMap.get("msg").toString();
                showShortToast(ReportActivity.this, msg);
            }

            private void closeActivity() {
                ReportActivity.this.finish();
            }
        });
    }

    /**
     * Each view is null-checked, and the dialog is stopped only if it is showing.
     */
    private void lockInput() {
        if (descEdit != null) {
            descEdit.setEnabled(false);
        }
        if (submitView != null) {
            submitView.setClickable(false);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.stopLoading();
        }
    }


    /**
     * 上传日志文件
     */
    private void uploadLogs() {
        // Three cases: an upload is running, logs are done and only failed files need a retry, or
        // the logs must be listed and queued first.
        if (uploadState == UPLOAD_STATE_STARTED) {
            showShortToast(ReportActivity.this, "正在上传日志");
            return;
        } else if (uploadState == UPLOAD_STATE_DONE && logsListed) {
            if (failedFiles.size() == 0) {
                showShortToast(ReportActivity.this, "已完成全部日志上传");
                return;
            } else {
                // The retry includes any failed photos too, because photos and logs share the
                // failure list.
                setUploadState(UPLOAD_STATE_STARTED);
                pendingFiles.addAll(failedFiles);
                // 重试的文件重新统计成功或失败
                failedFiles.clear();
                uploadNext();
                return;
            }
        }

        setUploadState(UPLOAD_STATE_STARTED);
        // Flushes the log buffer before listing, so the current log file is on disk and included.
        Logger.flushXlog(true);
        String path1 = Logger.getLogPath();
        String path2 = Logger.getCachePath();
        ArrayList<File> fileList = new ArrayList<>();
        fileList.addAll(Logger.listLogFiles(path1));
        fileList.addAll(Logger.listLogFiles(path2));

        // With no files, the state goes back to NONE and logsListed stays false, so the next tap
        // searches for logs again.
        if (fileList.size() <= 0) {
            showShortToast(ReportActivity.this, "未获取到日志文件,已终止");
            setUploadState(UPLOAD_STATE_NONE);
            return;
        }

        logsListed = true;
        pendingFiles.addAll(fileList);
        uploadNext();
    }


    /**
     * 压缩并上传未上传过的照片文件
     */
    private void uploadImages() {
        ArrayList<String> currentImages = photoLayout.getData();
        ArrayList<File> filesToUpdate = new ArrayList<>();

        for (int i = 0; i < currentImages.size(); i++) {
            String newFilePath = compressedPaths.get(currentImages.get(i));
            if (newFilePath == null) {
                // Writes a JPEG copy at quality 95, with 1080×1080 passed as the size.
                newFilePath = BitmapUtil.saveBitmap(currentImages.get(i),
                        null,
                        Bitmap.CompressFormat.JPEG,
                        95,
                        true,
                        new Size(1080, 1080));

                // A failed compression is logged and not cached, so the next submit tries that
                // photo again.
                if (!TextUtils.isEmpty(newFilePath)) {
                    filesToUpdate.add(new File(newFilePath));
                    compressedPaths.put(currentImages.get(i), newFilePath);
                } else {
                    Logger.getInstance().logErrorMessage("uploadAllImages: error: a empty newFilePath");
                }
            }
        }
        // Uploads start only if new files were produced; otherwise the state is left as it was.
        if (filesToUpdate.size() > 0) {
            setUploadState(UPLOAD_STATE_STARTED);
            pendingFiles.addAll(filesToUpdate);
            uploadNext();
        }
    }

    /**
     * Each upload callback reaches this method again through onFileUploaded, which keeps one
     * request in flight until the queue is empty.
     */
    private void uploadNext() {
        if (pendingFiles.size() == 0) {
            setUploadState(UPLOAD_STATE_DONE);
            if (submitPending) {
                submitReport();
            }
        } else {
            // The head stays in the queue while it uploads, and onFileUploaded removes it.
            uploadFile(pendingFiles.get(0));
        }
    }


    /**
     * 上传文件的请求
     *
     * @param file 文件唯一标识,用于回调
     */
    private void uploadFile(File file) {
        // One file per request, so each callback maps to exactly one file.
        ArrayList<File> fileList = new ArrayList<>();
        fileList.add(file);
        ApiClient.getInstance().uploadFiles("/common/upload-files", fileList,
                null, "files", ApiClient.MEDIA_TYPE_MULTIPART, new ApiClient.ResponseCallback() {
                    @Override
                    public void onFailure(int statusCode, int errorCode, String respStr) {
                        Logger.getInstance().logInfo("upload fail: statusCode:" + statusCode + " errorCode:" + errorCode
                                + " respStr:" + respStr);
                        onFileUploaded(file, null);
                    }

                    @Override
                    public void onSuccess(String responseStr) {
                        Logger.getInstance().logInfo("upload success: resp:" + responseStr);
                        String fileUrl = null;
                        // The URL is the first entry of the response's "files" array; an empty
                        // body or a missing array leaves it null, and the file is then counted as
                        // failed.
                        if (!TextUtils.isEmpty(responseStr)) {
                            JSONObject jsonObject = JSON.parseObject(responseStr);
                            if (jsonObject != null && jsonObject.getJSONArray("files") != null) {
                                fileUrl = jsonObject.getJSONArray("files").getString(0);
                            }
                        }
                        onFileUploaded(file, fileUrl);
                    }
                });
    }

    /**
     * 文件上传成功或失败的回调处理
     *
     * @param file 文件唯一标识,用于回调
     * @param url  已成功上传后的url地址,如果上传失败时为空
     */
    private void onFileUploaded(File file, String url) {
        // An empty URL counts as a failure even when the request itself succeeded.
        if (!TextUtils.isEmpty(url)) {
            uploadedUrls.put(file.getAbsolutePath(), url);
        } else {
            failedFiles.add(file);
        }
        // The removal matches by File equality, which compares paths; after it, the next upload
        // starts.
        pendingFiles.remove(file);
        uploadNext();
    }

    /**
     * 设置上传状态并更新界面
     *
     * @param state 上传状态码
     */
    private void setUploadState(int state) {
        // The text is updated before the state field is stored.
        switch (state) {
            case UPLOAD_STATE_NONE:
                stateView.setText("未开始");
                break;
            case UPLOAD_STATE_STARTED:
                stateView.setText("正在上传...");
                break;
            case UPLOAD_STATE_DONE:
                stateView.setText("全部上传完成");
                break;
            case UPLOAD_STATE_ERROR:
                stateView.setText("上传发生错误");
                break;
            default:
                stateView.setText("未知状态");
                break;
        }
        uploadState = state;
    }

    @Override
    public void onAddPhotoClick(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        checkPermissionAndPick();
    }

    @Override
    public void onDeletePhotoClick(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Only the layout item is removed; the photo's compressed copy and any uploaded URL
        // remain, so a photo already uploaded is still listed in the report.
        photoLayout.removeItem(position);
    }

    @Override
    public void onPhotosExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int oldPosition, int toPosition, ArrayList<String> models) {
    }

    @Override
    public void onPhotoClick(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
    }


    /**
     * 检查并申请存储权限,如果满足权限要求,则直接执行拾取操作
     */
    private void checkPermissionAndPick() {
        // Photo picking waits for the storage permission; once granted, the picker opens at once.
        int checkPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkPermissionResult != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_PHOTO_ALBUM);
        } else {
            pickPhotos();
        }
    }

    /**
     * 权限请求结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PHOTO_ALBUM) {
            // Only the first result is checked, because just one permission is requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickPhotos();
            } else {
                showLongToast(this, getResources().getString(R.string.app_tips_permissions_album));
            }
        }
    }

    /**
     * 图片拾取结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces the whole photo list with the picker's selection, which started from the
        // current photos.
        if (requestCode == REQUEST_CODE_CHOOSE_PHOTO && resultCode == RESULT_OK && photoLayout != null) {
            photoLayout.setData(BGAPhotoPickerActivity.getSelectedPhotos(data));
        }
    }

    /**
     * 执行图片拾取操作
     */
    private void pickPhotos() {
        // The picker allows no more photos than the layout's maximum, starts with the current
        // photos selected, and hides the camera option.
        Intent photoPickerIntent = new BGAPhotoPickerActivity.Builder(this)
                .maxChooseCount(photoLayout.getMaxItemCount())
                .selectedPhotos(photoLayout.getData())
                .showCamera(false)
                .build();
        startActivityForResult(photoPickerIntent, REQUEST_CODE_CHOOSE_PHOTO);
    }
}
