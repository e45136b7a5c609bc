/*
 * Builds a post made of text plus either photos or one link, and uploads it to the server. Links
 * and photos are exclusive, and updateViewVisibility enforces that after every change. A link
 * comes from AddLinkActivity, from a LinkInfo passed in the starting intent, or from a URL found
 * on the clipboard, and fetchLinkInfo then resolves it on the server. Submitting runs
 * onSubmitClicked, then a server text check, then submitContent. Photos are compressed and
 * uploaded one request each, and onUploadFinished counts the answers before postMoments sends the
 * post and finishWithMoment returns it to the caller.
 */
package com.dranevan.assetandroid.activity.moments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.common.SampleWebActivity;
import com.dranevan.assetandroid.bean.LinkInfo;
import com.dranevan.assetandroid.bean.summary.EasyBeanCover;
import com.dranevan.assetandroid.common.photopicker.activity.BGAPhotoPickerActivity;
import com.dranevan.assetandroid.common.photopicker.activity.BGAPhotoPickerPreviewActivity;
import com.dranevan.assetandroid.common.photopicker.util.PhotoPickerStore;
import com.dranevan.assetandroid.common.photopicker.widget.BGASortableNinePhotoLayout;
import com.dranevan.assetandroid.common.ui.activity.BaseActivity;
import com.dranevan.assetandroid.common.ui.click.DebouncedClickListener;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.network.HttpMothod;
import com.dranevan.assetandroid.network.JsonUtils;
import com.dranevan.assetandroid.util.BitmapUtil;
import com.dranevan.assetandroid.util.DisplayUtil;
import com.dranevan.assetandroid.util.Logger;
import com.dranevan.assetandroid.util.UrlUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Acts as the click listener for its own views, the back dialog and the link hint popup, and as
 * the delegate of the photo grid.
 */
public class MomentsAddActivity extends BaseActivity implements View.OnClickListener, BGASortableNinePhotoLayout.Delegate {

    /**
     * A new dialog is built on each showBackDialog call, and its two buttons are handled in
     * onClick.
     */
    private Dialog backDialog;

    private TextView submitView;
    private EditText contentEditText;
    /**
     * The trimmed text captured by the last submit; postMoments and the skip button of the upload
     * error dialog read this value, not the live edit text.
     */
    private String text;
    private BGASortableNinePhotoLayout photoLayout;
    /**
     * Snapshot of the grid's photos taken in onSubmitClicked; submitContent and uploadAllImages
     * read it, so they only work after a submit has set it.
     */
    private ArrayList<String> photoPaths;
    private RelativeLayout linkLayout;
    private ImageView linkFaviconView;
    private TextView linkTitleView;
    private ImageView linkAddIcon;
    private ImageView linkClearView;

    /**
     * While non-null the photo grid is hidden and only its id is sent with the post; a clipboard
     * placeholder holds just a title and URL until fetchLinkInfo replaces it.
     */
    private LinkInfo linkInfo;
    private Handler handler;
    private PopupWindow linkHintPopup;
    /**
     * The URL matched on the clipboard, kept between showLinkHint and onLinkHintClicked.
     */
    private String tempUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_add);

        handler = new Handler();

        contentEditText = findViewById(R.id.moments_add_tv_text);
        photoLayout = (BGASortableNinePhotoLayout) findViewById(R.id.moments_add_layout_photos);
        linkAddIcon = (ImageView)findViewById(R.id.moments_add_iv_link);
        linkLayout = findViewById(R.id.moments_add_ll_link);
        linkFaviconView = (ImageView)findViewById(R.id.moments_add_ll_link_iv);
        linkTitleView = (TextView)findViewById(R.id.moments_add_ll_link_tv);
        linkClearView = (ImageView)findViewById(R.id.moments_add_iv_link_clear);

        submitView = (TextView)findViewById(R.id.tb_tv_submit);

        findViewById(R.id.tb_tv_back1).setOnClickListener(this);
        // Submit uses DebouncedClickListener instead of this activity's onClick, which is why
        // onClick has no branch for tb_tv_submit.
        submitView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onSubmitClicked();
            }
        });
        linkAddIcon.setOnClickListener(this);
        photoLayout.setDelegate(this);

        linkLayout.setOnClickListener(this);
        linkClearView.setOnClickListener(this);


        // A caller may prefill the link; its cached favicon and title are shown at once, and then
        // the server version is requested by URL.
        LinkInfo oldLinkInfo = (LinkInfo) getIntent().getSerializableExtra("LINK_INFO");
        if (oldLinkInfo != null) {
            linkInfo = oldLinkInfo;
            if (linkInfo != null) {
                if (!TextUtils.isEmpty(linkInfo.getFavicon()) && linkFaviconView != null) {
                    Picasso.get().load(linkInfo.getFavicon())
                            .placeholder(R.drawable.link_default)
                            .resize(100, 100)
                            .centerCrop()
                            .into(linkFaviconView);
                }
                linkTitleView.setText(linkInfo.getTitle());
            }
            updateViewVisibility();
            // On success fetchLinkInfo replaces linkInfo with the server's version; on failure the
            // passed-in object stays.
            fetchLinkInfo(linkInfo.getUrl());
        }

    }


    @Override
    public void onAddPhotoClick(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        pickPhotos();
    }

    @Override
    public void onPhotosExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models) {

    }

    @Override
    public void onDeletePhotoClick(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Recomputing visibility matters here: removing the last photo makes the link icon
        // available again.
        photoLayout.removeItem(position);
        updateViewVisibility();
    }

    @Override
    public void onPhotoClick(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // The full list goes both to PhotoPickerStore and to the builder; the result comes back
        // under request code 932 in onActivityResult.
        PhotoPickerStore.getInstance().put("EXTRA_PREVIEW_PHOTOS", models);
        Intent photoPickerPreviewIntent = new BGAPhotoPickerPreviewActivity.Builder(this)
                .previewPhotos(models)
                .maxChooseCount(photoLayout.getMaxItemCount())
                .currentPosition(position)
                .showDeleteButton(false)
                .build();
        startActivityForResult(photoPickerPreviewIntent, 932);
    }

    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int RC_PHOTO_PICKER_PERMS = 666;

    private void pickPhotos() {
        // Before API 23 permissions are granted at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT < 23) {
            openPhotoPicker();
            return;
        }
        // 先判断有没有权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 申请相册访问权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_PHOTO_PICKER_PERMS);
        } else {
            openPhotoPicker();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == RC_PHOTO_PICKER_PERMS) {
            // grantResults can be empty when the request is interrupted; only the first entry is
            // checked because a single permission was requested.
            boolean isGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (isGranted) {
                openPhotoPicker();
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.app_tips_permissions_album), Toast.LENGTH_LONG).show();
            }
        }
    }



    private void openPhotoPicker() {
        // The picker may only choose the free slots; for example, a grid limit of 9 holding 4
        // photos allows 5 more.
        Intent photoPickerIntent = new BGAPhotoPickerActivity.Builder(this).maxChooseCount(photoLayout.getMaxItemCount() - photoLayout.getItemCount()).selectedPhotos(null).showCamera(false).build();
        startActivityForResult(photoPickerIntent, 931);
    }






    @Override
    public void onClick(View view) {
        // Ids are compared one by one, and each branch returns; ids not listed here are ignored.
        int which = view.getId();
        if (which == R.id.moments_add_iv_link){
            openAddLink();
            return;
        }
        if (which == R.id.moments_add_ll_link){
            // A clipboard placeholder already has a URL, so it can be opened before the server
            // answers.
            if (linkInfo != null && !TextUtils.isEmpty(linkInfo.getUrl())){
                SampleWebActivity.openLinkWebPage(this, linkInfo.getUrl(), "详情", "返回", false, linkInfo);
            }
            return;
        }
        if (which == R.id.moments_add_iv_link_clear){
            clearLink();
            return;
        }
        if (which == R.id.dlg_moments_back_cancel){
            backDialog.dismiss();
            return;
        }
        if (which == R.id.dlg_moments_back_delete){
            backDialog.dismiss();
            finish();
            return;
        }

        if (which == R.id.link_info_hint) {
            onLinkHintClicked();
            return;
        }
        if (which == R.id.tb_tv_back1){
            showBackDialog();
            return;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes match the starting calls: 930 from openAddLink, 931 from openPhotoPicker,
        // 932 from onPhotoClick.
        switch (requestCode){

            case 930:
                if (resultCode == RESULT_OK){
                    // AddLinkActivity returns the link as a JSON string, unlike the serializable
                    // extra read in onCreate.
                    String linkInfoStr = data.getStringExtra("LINK_INFO");
                    linkInfo = JSON.parseObject(linkInfoStr, LinkInfo.class);
                    if (linkInfo != null) {
                        if (!TextUtils.isEmpty(linkInfo.getFavicon()) && linkFaviconView != null) {
                            Picasso.get().load(linkInfo.getFavicon())
                                    .placeholder(R.drawable.link_default)
                                    .resize(100, 100)
                                    .centerCrop()
                                    .into(linkFaviconView);
                        }
                        linkTitleView.setText(linkInfo.getTitle());
                    }
                }
                // Visibility is recomputed even when the screen was cancelled.
                updateViewVisibility();
                break;

            case 931:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> photos = BGAPhotoPickerActivity.getSelectedPhotos(data);
                    photoLayout.addPhotos(photos);
                }
                updateViewVisibility();
                break;

            case 932:
                // The preview's list replaces the grid's whole data instead of being appended,
                // because the preview started from the full list.
                ArrayList<String> photos1 = BGAPhotoPickerPreviewActivity.getSelectedPhotos(data);
                photoLayout.setData(photos1);
                updateViewVisibility();
                break;


        }
    }


    /**
     * Three states: a link shows only the link card; no photos offers both the grid and the link
     * icon; any photo hides the link icon. A link wins when both are set.
     */
    private void updateViewVisibility() {
        if (linkInfo != null) {
            linkAddIcon.setVisibility(View.GONE);
            photoLayout.setVisibility(View.GONE);
            linkLayout.setVisibility(View.VISIBLE);
        } else if (photoLayout.getData().size() == 0) {
            linkAddIcon.setVisibility(View.VISIBLE);
            photoLayout.setVisibility(View.VISIBLE);
            linkLayout.setVisibility(View.GONE);
        } else {
            linkAddIcon.setVisibility(View.GONE);
            photoLayout.setVisibility(View.VISIBLE);
            linkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * back
     */
    private void showBackDialog() {
        // The cancel and delete buttons report to onClick, which dismisses this dialog; outside
        // touches are ignored, so only the buttons close it.
        backDialog = new Dialog(this, R.style.BottomDialog);
        View backView = LayoutInflater.from(this).inflate(R.layout.dialog_moments_back, null);
        backDialog.setContentView(backView);
        backView.findViewById(R.id.dlg_moments_back_cancel).setOnClickListener(this);
        backView.findViewById(R.id.dlg_moments_back_delete).setOnClickListener(this);
        backDialog.setCanceledOnTouchOutside(false);
        Window window = backDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        backDialog.show();
    }


    /**
     * submit
     */
    private ArrayList<String> uploadedPhotoUrls = new ArrayList<>();
    /**
     * Temporary JPEGs for the current submit; their count is the total that onUploadFinished
     * compares against.
     */
    private ArrayList<File> compressedFiles = new ArrayList<>();
    /**
     * Files whose upload failed in the current round; retryUploads empties it before resending.
     */
    private ArrayList<File> failedFiles = new ArrayList<>();
    /**
     * Messages shown in the upload error dialog; they are cleared only when Retry is pressed.
     */
    private ArrayList<String> errorMessages = new ArrayList<>();

    private void onSubmitClicked() {
        text = contentEditText.getText().toString().trim();
        photoPaths = photoLayout.getData();
        // 检查是否有内容
        if (TextUtils.isEmpty(text) && (photoPaths == null || photoPaths.size() == 0) && (linkInfo == null || TextUtils.isEmpty(linkInfo.getId()))) {
            Toast.makeText(this, "请填写文字内容或选择图片或添加链接", Toast.LENGTH_LONG).show();
            return;
        }

        // Any text must pass the server check first, which calls submitContent only on success.
        if (!TextUtils.isEmpty(text)) {
            checkTextSecurity(text);
        } else {
            submitContent();
        }
    }



    private void openAddLink() {
        Intent addLinkIntent = new Intent(this, AddLinkActivity.class);
        startActivityForResult(addLinkIntent, 930);
    }



    private void clearLink() {

        linkInfo = null;
        linkFaviconView.setImageResource(R.drawable.link_default);
        linkTitleView.setText("");
        updateViewVisibility();
    }



    private void checkTextSecurity(String content) {
        // Submit stays disabled until either callback re-enables it.
        submitView.setClickable(false);
        showLoadingDialog();
        Logger.getInstance().logDebug("pc---->textSecCheckRequest:" + content);
        Map queryParams = new HashMap<>();
        if (content != null) queryParams.put("content", content);
        Logger.getInstance().logDebug("pc---->textSecCheckRequest:" + queryParams);
        // The text travels as the content query parameter of a GET request.
        ApiClient.getInstance().request(HttpMothod.GET, ApiClient.buildQueryUrl("/im/group/msgseccheck", queryParams), null, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map data) {
                String jsonString = JSON.toJSONString(data);
                JSONObject json = JSONObject.parseObject(jsonString);
                // The Map is turned back into JSON to read errcode; fastjson's getIntValue gives 0
                // for a missing key, so a reply without errcode counts as passing.
                int code = json.getIntValue("errcode");
                submitView.setClickable(true);
                dismissLoadingDialog();
                if (code == 0) {
                    submitContent();
                } else {
                    showShortToast(MomentsAddActivity.this, getResourceStr(R.string.sensitive_tips));
                }
            }

            @Override
            public void onFailure(int httpStatus, int code, Map data) {
                submitView.setClickable(true);
                dismissLoadingDialog();
                showShortToast(MomentsAddActivity.this, "检测内容安全失败,请重试");

            }
        });

    }

    private void submitContent() {
        submitView.setClickable(false);
        showLoadingDialog();

        // Without photos the post is sent at once; justPostText true leaves out the photos
        // parameter.
        if (photoPaths.size() == 0) {
            postMoments(true);
            return;
        }
        // 开始上传
        uploadAllImages();
    }

    private void uploadAllImages() {
        // Files from an earlier attempt are deleted before the list is cleared, since clearing
        // drops the only references to them.
        deleteTempFiles();
        compressedFiles.clear();
        uploadedPhotoUrls.clear();
        failedFiles.clear();
        String newFilePath = null;
        for (int i = 0; i < photoPaths.size(); i++) {
            // Each photo is re-encoded as JPEG at quality 100 with a 1080 by 1080 size argument; a
            // failed photo is skipped, so compressedFiles can be shorter than photoPaths.
            newFilePath =  BitmapUtil.saveBitmap(photoPaths.get(i), null,
                    Bitmap.CompressFormat.JPEG, 100, true, new Size(1080, 1080));
            if (newFilePath != null && !newFilePath.isEmpty()) {
                compressedFiles.add(new File(newFilePath));
            } else {
                Logger.getInstance().logDebug("uploadAllImages: error: a empty newFilePath");
            }
        }
        // No photo could be compressed, so no upload would ever answer.
        if (compressedFiles.isEmpty()) {
            submitView.setClickable(true);
            dismissLoadingDialog();
            Toast.makeText(this, "图片处理失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // 上传
        for (File file : compressedFiles) {
            uploadFile(file);
        }
    }



    private void uploadFile(final File file) {
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("scope", "moments");
        ArrayList<File> files = new ArrayList<>();
        files.add(file);

        // Sent as multipart under the field files with scope moments; a failure is logged and then
        // routed to onUploadFailed.
        ApiClient.getInstance().uploadFiles("/common/upload-files-scope", files, queryParam, "files", ApiClient.MEDIA_TYPE_MULTIPART, new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(int statusCode, int errorCode, String msg) {
                Logger.getInstance().logDebug("upload fail: statusCode:" + statusCode + " errorCode:" + errorCode + " respStr:" + msg);
                MomentsAddActivity.this.onUploadFailed(file, statusCode, errorCode, msg);
            }

            @Override
            public void onSuccess(String responseString) {
                EasyBeanCover response = JsonUtils.parseObject(responseString, EasyBeanCover.class);
                // Only the first entry is read because each request carries one file.
                EasyBeanCover.FileUrl[] fileUrls = response.getFiles_url();
                if (fileUrls != null && fileUrls.length > 0) {
                    String image = fileUrls[0].getName();
                    String imageUrl = fileUrls[0].getUrl();
                    Logger.getInstance().logDebug("upload_out success::" + image);
                    if (image != null && !image.isEmpty()) {
                        onUploadFinished(file, true, image, imageUrl);
                    } else {
                        // The codes -3 and -2 with status 0 are set here to tell an empty name
                        // apart from a missing list, and they appear in the error message.
                        onUploadFailed(file, 0, -3, "远程图片名称为空");
                    }
                } else {
                    onUploadFailed(file, 0, -2, "不存在可用的fileUrls");
                }

            }
        });
    }

    private void onUploadFailed(File file, int statusCode, int errorCode, String msg) {
        // The same text is toasted at once and kept for the summary dialog.
        String message = "上传失败:status:" + statusCode + ",error:" + errorCode + ",msg:" + msg;
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        errorMessages.add(message);
        onUploadFinished(file, false, null, null);
    }

    /**
     * Each compressed file ends each round in either uploadedPhotoUrls or failedFiles. Example: 3
     * files with 2 successes and 1 failure gives 3 == 2 + 1 with a failure, so the dialog opens; 3
     * successes give 3 == 3, so the post is sent.
     */
    private void onUploadFinished(File file, boolean success, String image, String imageUrl) {
        if (!success) {
            failedFiles.add(file);
        } else {
            if (image != null && !image.isEmpty()) {
                // The value kept and later posted as photos is the returned file name, not its
                // URL.
                uploadedPhotoUrls.add(image);
            } else {
                Logger.getInstance().logErrorMessage("upload_out: error: 路径名不存在");
                failedFiles.add(file);
            }
        }

        // 检查是否所有文件都已处理
        if (compressedFiles.size() == uploadedPhotoUrls.size()) {
            // 所有上传成功
            postMoments(false);
        } else if (failedFiles.size() > 0 && (compressedFiles.size() == failedFiles.size() + uploadedPhotoUrls.size())) {
            // 如果所有上传完成但有失败
            dismissLoadingDialog();
            showUploadErrorDialog();
        }
    }

    private void showUploadErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("图片上传发生错误");
        // Messages appear as the list's toString, bracketed and comma separated.
        builder.setMessage(errorMessages.toString());
        builder.setCancelable(true);
        // The loading dialog is already closed, so cancelling only re-enables submit.
        builder.setOnCancelListener(dialog -> submitView.setClickable(true));

        builder.setPositiveButton("重试", (dialog, which) -> {
            dialog.dismiss();
            errorMessages.clear();
            // The successes already in uploadedPhotoUrls are kept, so after a retry the same count
            // check can reach the total.
            retryUploads(); // 重试
        });

        builder.setNeutralButton("跳过错误图片", (dialog, which) -> {
            dialog.dismiss();
            // Skipping posts with the photos that did upload; if none did, it falls back to a
            // text-only post, and with no text it only re-enables submit.
            if (uploadedPhotoUrls != null && uploadedPhotoUrls.size() > 0){
                postMoments(false); // 使用成功的图片继续发布
            } else if (!TextUtils.isEmpty(text)) {
                postMoments(true);
            } else {
                submitView.setClickable(true);
                Toast.makeText(MomentsAddActivity.this, "无内容", Toast.LENGTH_SHORT).show();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {

            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog is widened to 80% of the screen width, which is set after show() once the
            // window exists.
            lp.width = (int) (DisplayUtil.getScreenWidth(this) * 0.8);
            window.setAttributes(lp);

        }

    }

    private void retryUploads() {
        showLoadingDialog();
        // 只重试失败的文件
        ArrayList<File> toRetry = new ArrayList<>(failedFiles);
        failedFiles.clear();
        for (File file : toRetry) {
            uploadFile(file);
        }
    }

    /**
     * Parameters are text, the uploaded names as photos unless justPostText, and the link id when
     * a link is set.
     */
    private void postMoments(boolean justPostText) {
        Map<String, Object> params = new HashMap<>();
        if (text != null) {
            params.put("text", text);
        }
        if (!justPostText && uploadedPhotoUrls != null) {
            params.put("photos", uploadedPhotoUrls);
        }
        if (linkInfo != null) {
            params.put("link_id", linkInfo.getId());
        }
        ApiClient.getInstance().request(HttpMothod.POST, "/moments", params, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map data) {
                String momentJson = JSON.toJSONString(data);
                finishWithMoment(momentJson);
            }

            @Override
            public void onFailure(int httpStatus, int code, Map data) {
                submitView.setClickable(true);
                dismissLoadingDialog();
                Toast.makeText(MomentsAddActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
        // Temporary files are deleted once the request is issued, without waiting for its answer;
        // by then all uploads have finished.
        deleteTempFiles();
    }

    private void finishWithMoment(String momentJsonStr) {
        dismissLoadingDialog();
        // The starting intent is reused as the result data, with the created moment as a JSON
        // string under moment_json.
        Intent data = getIntent();
        data.putExtra("moment_json", momentJsonStr);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Only the files on disk are deleted; the list itself is left for the next clear in
     * uploadAllImages.
     */
    private void deleteTempFiles() {
        for (File file : compressedFiles) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    protected void onDestroy() {
        deleteTempFiles();
        super.onDestroy();
    }




    @Override
    protected void onResume() {
        super.onResume();
        // The clipboard is checked 300 ms after every resume, so coming back from the picker or
        // the link screen checks it again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkClipboard();
            }
        }, 300);

    }

    private void checkClipboard() {
        try {
            // Called from a main-thread Handler, runOnUiThread runs the block at once, so the
            // surrounding try also catches its exceptions.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = clipboard.getPrimaryClip();
                    if (clipData != null && clipData.getItemCount() > 0) {
                        CharSequence clipText = clipData.getItemAt(0).getText();
                        // clips holding only a URI or an intent have no text
                        if (clipText == null) {
                            return;
                        }
                        String text = clipText.toString();
                        Logger.getInstance().logDebug("getFromClipboard text=" + text);
                        // find() takes the first URL anywhere in the clip, and group() returns
                        // just that match.
                        Matcher matcher = UrlUtil.URL_PATTERN.matcher(text);
                        // A link is offered only while no photo is added, as links and photos
                        // are exclusive.
                        if (matcher.find() && photoLayout.getData().size() == 0) {
                            tempUrl = matcher.group();
                            Logger.getInstance().logDebug("getFromClipboard tempUrl=" + tempUrl);
                            showLinkHint();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.getInstance().logErrorMessage("getFromClipboard error");
            e.printStackTrace();
        }
    }

    private void showLinkHint() {
        // The hint view's click goes to onClick under link_info_hint.
        View popupView = LayoutInflater.from(this).inflate(R.layout.dialog_link_info_hint, null, false);
        popupView.findViewById(R.id.link_info_hint).setOnClickListener(this);
        TextView linkTv = (TextView) popupView.findViewById(R.id.link_info_hint_tv_url);
        linkTv.setText(tempUrl);
        linkHintPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup takes no focus, so the edit text keeps typing input, while outside touches may
        // dismiss it.
        linkHintPopup.setFocusable(false);
        linkHintPopup.setTouchable(true);
        linkHintPopup.setOutsideTouchable(true);
        int yOffset = DisplayUtil.dpToPx(this, 180);
        // Placed at the top of the window that holds linkAddIcon, 180 dp down.
        linkHintPopup.showAtLocation(linkAddIcon, Gravity.TOP, 0, yOffset);
    }

    private void onLinkHintClicked() {

        if (linkHintPopup != null && linkHintPopup.isShowing()) {
            linkHintPopup.dismiss();
        }
        // A placeholder with only a title and URL is shown at once; it has no id until
        // fetchLinkInfo replaces it.
        linkInfo = new LinkInfo();
        linkInfo.setTitle("正在加载");
        linkInfo.setUrl(tempUrl);
        if (linkInfo != null) linkTitleView.setText(linkInfo.getTitle());

        updateViewVisibility();
        fetchLinkInfo(tempUrl);
    }

    /**
     * On success linkInfo is replaced wholesale by the server's parsed object; on failure the
     * current object stays and only the error icon is shown.
     */
    private void fetchLinkInfo(String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        ApiClient.getInstance().request(HttpMothod.POST, "/common/link", params, new ApiClient.JsonCallback() {
            @Override
            public void onSuccess(Map data) {
                String linkJson = JSON.toJSONString(data);
                linkInfo = JSON.parseObject(linkJson, LinkInfo.class);
                if (linkInfo != null) {
                    if (!TextUtils.isEmpty(linkInfo.getFavicon()) && linkFaviconView != null) {
                        Picasso.get().load(linkInfo.getFavicon())
                                .placeholder(R.drawable.link_default)
                                .resize(100, 100)
                                .centerCrop()
                                .into(linkFaviconView);
                    }
                    linkTitleView.setText(linkInfo.getTitle());
                }
                updateViewVisibility();
            }

            @Override
            public void onFailure(int httpStatus, int code, Map data) {
                linkFaviconView.setImageResource(R.drawable.linkerricon);
            }
        });
    }

}
