/*
 * Shows one photo full screen and, when a save directory was passed in, saves it on long press.
 * The Builder packs the photo path or URL and the optional directory into the Intent, and initData
 * reads them back. initView loads the photo scaled down to the screen size, and initEvents
 * attaches the long-press handler only if the directory is present. Saving loads a bitmap off the
 * main thread through ImageLoader and writes it with PhotoSaver. This activity receives the
 * outcome as PhotoSaver's callback.
 */
package com.dranevan.assetandroid.common.photopicker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.photopicker.imageloader.ImageLoadCallbacks;
import com.dranevan.assetandroid.common.photopicker.imageloader.ImageLoader;
import com.dranevan.assetandroid.common.photopicker.util.PhotoSaver;
import com.dranevan.assetandroid.common.photopicker.util.PhotoUtils;
import com.dranevan.assetandroid.common.photopicker.util.TaskCallbacks;
import com.dranevan.assetandroid.im.ui.chat.other.PhotoView;

import java.io.File;

/**
 * 单张大图预览。给了保存目录时，长按把图片保存到该目录。
 */
public class BGAPhotoPreviewActivity extends ToolbarActivity implements TaskCallbacks.Callback<Void> {
    /**
     * Intent keys shared by Builder and initData; both sides must use these same constants or the
     * extras read back as null.
     */
    private static final String EXTRA_SAVE_IMG_DIR = "EXTRA_SAVE_IMG_DIR";
    private static final String EXTRA_PHOTO = "EXTRA_PHOTO";

    private String photo;
    private File saveImgDir;
    private PhotoView photoView;
    private ProgressBar loadingProgress;

    public static class Builder {
        private Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, BGAPhotoPreviewActivity.class);
        }

        public Builder saveImgDir(File saveImgDir) {
            intent.putExtra(EXTRA_SAVE_IMG_DIR, saveImgDir);
            return this;
        }

        public Builder previewPhoto(String photo) {
            intent.putExtra(EXTRA_PHOTO, photo);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        photo = getIntent().getStringExtra(EXTRA_PHOTO);
        // File is Serializable, so it travels as a serializable extra; when the Builder set no
        // directory this is null, which turns saving off.
        saveImgDir = (File) getIntent().getSerializableExtra(EXTRA_SAVE_IMG_DIR);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.fragment_photo_preview);
        photoView = findViewById(R.id.imageView);
        loadingProgress = findViewById(R.id.loading_progress);
        // Only the success callback hides the progress bar; a failed load leaves it visible over
        // the placeholder.
        ImageLoader.display(photoView, R.mipmap.photo_ic_holder_dark, photo, PhotoUtils.getScreenWidth(), PhotoUtils.getScreenHeight(), new ImageLoadCallbacks.ViewLoadListener() {
            @Override
            public void onSuccess(View view, String uri) {
                loadingProgress.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void initEvents(Bundle savedInstanceState) {
        if (saveImgDir == null) {
            return;
        }
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                savePhoto();
                return true;
            }
        });
    }

    private void savePhoto() {
        saveImgDir.mkdirs();
        // The file name is the MD5 hex of the photo string, so saving the same photo again writes
        // over the same file in that directory.
        final File dest = new File(saveImgDir, PhotoUtils.hashName(photo) + ".png");
        ImageLoader.loadBitmap(photo, new ImageLoadCallbacks.BitmapLoadListener() {
            @Override
            public void onSuccess(String uri, Bitmap bitmap) {
                // This runs on the main thread because loadBitmap posts its callbacks there; the
                // save task starts here with this activity as its callback.
                new PhotoSaver(BGAPhotoPreviewActivity.this, BGAPhotoPreviewActivity.this, dest).saveBitmap(bitmap);
            }

            @Override
            public void onFailed(String message) {
                PhotoUtils.showToast(R.string.photo_save_img_failure);
            }
        });
    }

    @Override
    public void onSaveResult(Void result) {
        PhotoUtils.showToast(R.string.photo_save_ablum_succ);
    }

    /**
     * PhotoSaver reaches this when writing the file failed, and nothing is shown in that case.
     */
    @Override
    public void onSaveCancelled() {
    }
}
