/*
 * Lets the user pick a cover image and returns it to the launching activity through setResult.
 * Three equal square tiles offer a server-provided default cover, a gallery pick and a camera
 * shot. The default cover is fetched on creation and stored in coverName and coverUrl. Gallery and
 * camera images both go through a crop step at a 375:211 ratio before the cropped file's Uri and
 * path are returned. The result extra IS_COVER_NET tells the caller whether COVER names a network
 * cover or a local Uri.
 */
package com.dranevan.assetandroid.activity.summary;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.summary.DefaultCover;
import com.dranevan.assetandroid.common.ui.activity.ToolbarActivity;
import com.dranevan.assetandroid.common.ui.image.ImagePicker;
import com.dranevan.assetandroid.network.ApiClient;
import com.dranevan.assetandroid.util.AvatarFileUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择封面：默认封面、相册或拍照
 */

public class AddCoverActivity extends ToolbarActivity {

    /**
     * Output Uri for the camera shot, kept so the crop step can read the captured image once the
     * camera returns.
     */
    private Uri cameraUri;
    /**
     * coverUri and coverPath point at the crop destination file and become the COVER and
     * COVER_PATH extras of a local result.
     */
    private Uri coverUri = null;
    private String coverPath;
    /**
     * Filled from the first default cover when the request succeeds; while coverName is null, taps
     * on the sample tile are ignored.
     */
    private String coverName;
    private String coverUrl;
    private File coverFile;
    private List<DefaultCover> defaultCovers = new ArrayList<>();
    private ImageView sampleView;
    private ImageView albumView;
    private ImageView cameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cover);
        initializeToolbar(R.id.add_cover_tb, 0);
        findViewById(R.id.tb_tv_back1).setOnClickListener(this);
        sampleView = (ImageView) findViewById(R.id.add_cover_iv_sample);
        albumView = (ImageView) findViewById(R.id.add_cover_iv_album);
        cameraView = (ImageView) findViewById(R.id.add_cover_iv_camera);

        sampleView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        cameraView.setOnClickListener(this);

        // All three tiles share one square size so they sit in a row across the screen width.
        int size = computeCoverSize();
        setViewSize(sampleView, size);
        setViewSize(albumView, size);
        setViewSize(cameraView, size);

        loadDefaultCovers();
    }

    /**
     * Edits the existing layout params in place without calling setLayoutParams; this takes effect
     * because it runs from onCreate, before the first layout pass.
     */
    private void setViewSize(ImageView imageView, int size) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = size;
        params.width = size;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.add_cover_iv_sample) {
            // The result reuses the launching intent. If the default-cover request has not
            // succeeded yet, the tap is ignored.
            if (coverName == null) {
                return;
            }
            Intent intent = getIntent();
            intent.putExtra("IS_COVER_NET", true);
            intent.putExtra("COVER", coverName);
            // For a network cover COVER_PATH carries the URL, while a local result puts a file
            // path under the same key.
            intent.putExtra("COVER_PATH", coverUrl);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.add_cover_iv_album) {
            ImagePicker.pickImage(this);
        } else if (id == R.id.add_cover_iv_camera) {
            // The timestamp gives each capture its own file name; coverFile and cameraUri are kept
            // in fields because the camera result is handled later in onActivityResult.
            coverFile = new File(getExternalCacheDir(), "cover" + System.currentTimeMillis() + ".jpg");
            cameraUri = ImagePicker.createOutputUri(this, coverFile);
            ImagePicker.captureImage(this, coverFile, cameraUri);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean flag = false;

        switch (requestCode) {
            // Request code 4 follows a camera permission prompt: when granted, the camera is
            // opened with a fresh output file, otherwise a toast explains the refusal.
            case 4: // 相机权限
                flag = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (flag) {
                    coverFile = new File(getExternalCacheDir(), "cover" + System.currentTimeMillis() + ".jpg");
                    cameraUri = ImagePicker.createOutputUri(this, coverFile);
                    ImagePicker.openCamera(this, coverFile, cameraUri);
                } else {
                    showLongToast(AddCoverActivity.this, getResources().getString(R.string.app_tips_permissions_camera));
                    return;
                }

                break;
            case 5: // 相册权限
                flag = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (flag) {
                    ImagePicker.openGallery(this);
                } else {
                    showLongToast(AddCoverActivity.this, getResources().getString(R.string.app_tips_permissions_album));
                    return;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The camera and gallery branches each create a new crop destination, remember its
            // path and Uri, then start cropping at 375:211; the crop result comes back as request
            // code 69.
            case 1: // 拍照
                if (resultCode == RESULT_OK) {
                    File avatarFile = AvatarFileUtils.createImageFile(this, "cover");
                    coverPath = avatarFile.getPath();
                    coverUri = Uri.fromFile(avatarFile);
                    ImagePicker.cropImageWithRatio(this, cameraUri, coverUri, 375.0F, 211.0F);
                }
                break;

            case 2: // 相册
                if (resultCode == RESULT_OK) {
                    File avatarFile = AvatarFileUtils.createImageFile(this, "cover");
                    coverPath = avatarFile.getPath();
                    coverUri = Uri.fromFile(avatarFile);
                    // The gallery result carries the picked image's Uri in the returned intent
                    // data.
                    ImagePicker.cropImageWithRatio(this, data.getData(), coverUri, 375.0F, 211.0F);
                }
                break;
            case 69: // 裁剪
                if (resultCode == RESULT_OK) {
                    returnLocalCover();
                }
                break;
        }
    }

    /**
     * Like the default-cover branch, it writes into the launching intent, so a null Uri or path
     * leaves any extra of that key already in the intent unchanged.
     */
    private void returnLocalCover() {
        Intent intent = getIntent();
        intent.putExtra("IS_COVER_NET", false);
        if (coverUri != null) {
            intent.putExtra("COVER", coverUri.toString());
        }
        if (coverPath != null) {
            intent.putExtra("COVER_PATH", coverPath);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void loadDefaultCovers() {
        // On failure nothing happens, so the sample tile stays empty and unselectable.
        ApiClient.getInstance().enqueue(1, "/summaries/v2/default-covers", null,
                null, new ApiClient.ResponseCallback() {
                    @Override
                    public void onSuccess(String responseText) {
                        parseDefaultCovers(responseText);
                        showDefaultCover();
                    }

                    @Override
                    public void onFailure(int statusCode, int code, String message) {

                    }
                });
    }

    /**
     * Each array element is mapped to a DefaultCover and appended to the list.
     */
    private void parseDefaultCovers(String responseText) {
        JSONArray array = JSONArray.parseArray(responseText);
        for (int i = 0; i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            DefaultCover defaultCover = JSON.toJavaObject(o, DefaultCover.class);
            defaultCovers.add(defaultCover);
        }
    }

    /**
     * Only the first cover is used, and an empty list leaves coverName null. The image is loaded
     * only for a non-empty URL.
     */
    private void showDefaultCover() {
        if (defaultCovers.size() == 0) return;
        coverName = defaultCovers.get(0).getName();
        coverUrl = defaultCovers.get(0).getUrl();

        if (sampleView != null) {
            if (coverUrl != null && coverUrl.length() > 0) {
                Picasso.get().load(coverUrl).into(sampleView);
            }
        }
    }

    private int computeCoverSize() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        float density = outMetrics.density;
        int densityDpi = outMetrics.densityDpi;

        // Subtracts 10 dp of margin from the screen width and splits the rest in three, truncating
        // to whole pixels: 1080 px at density 3.0 gives (1080 - 30) / 3 = 350 px per tile.
        int imageWidth = (int) (width - 10 * density);
        int size = imageWidth / 3;
        return size;
    }
}
