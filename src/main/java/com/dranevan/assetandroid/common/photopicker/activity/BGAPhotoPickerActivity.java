/*
 * The Builder writes the cap and the already chosen paths into the launching intent, and onCreate
 * opens the system content picker for images. onActivityResult turns the picked URIs into file
 * paths, appends them to the earlier list and returns it under the same extra key. The caller
 * reads that result with getSelectedPhotos, the same helper this activity uses on its own
 * launching intent.
 */
package com.dranevan.assetandroid.common.photopicker.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dranevan.assetandroid.common.richtext.util.ImageFileUtil;

import java.util.ArrayList;

/**
 * 选择图片: 打开系统相册(可多选)，把选中的图片转成本地文件路径返回。
 * 结果 = 传入的 selectedPhotos + 新选的，总数不超过 maxChooseCount。
 */
public class BGAPhotoPickerActivity extends Activity {
    private static final String EXTRA_MAX_CHOOSE_COUNT = "EXTRA_MAX_CHOOSE_COUNT";
    private static final String EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS";
    private static final int RC_GALLERY = 1;

    public static class Builder {
        private Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, BGAPhotoPickerActivity.class);
        }

        public Builder maxChooseCount(int maxChooseCount) {
            intent.putExtra(EXTRA_MAX_CHOOSE_COUNT, maxChooseCount);
            return this;
        }

        public Builder selectedPhotos(ArrayList<String> selectedPhotos) {
            intent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selectedPhotos);
            return this;
        }

        /**
         * The system gallery has no camera cell, so this setting has no effect.
         */
        public Builder showCamera(boolean showCamera) {
            return this;
        }

        public Intent build() {
            return intent;
        }
    }

    public static ArrayList<String> getSelectedPhotos(Intent intent) {
        return intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a configuration change the picker is already open and its
        // result is still delivered here.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(pick, RC_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or a missing data intent finishes without setResult, so the caller sees
        // RESULT_CANCELED.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // Several picks arrive in ClipData and a single pick may arrive only in getData, so both
        // are read.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> photos = new ArrayList<>();
        ArrayList<String> selected = getSelectedPhotos(getIntent());
        if (selected != null) {
            photos.addAll(selected);
        }
        // Defaults to 9 when the builder set no cap. For example, with 7 earlier photos and a cap
        // of 9, picking four appends only the first two resolvable paths, giving 9.
        int max = getIntent().getIntExtra(EXTRA_MAX_CHOOSE_COUNT, 9);
        for (Uri uri : uris) {
            // Paths that do not resolve are skipped and do not count toward the cap; earlier
            // photos are kept even if they already exceed it.
            String path = ImageFileUtil.getPath(this, uri);
            if (path != null && photos.size() < max) {
                photos.add(path);
            }
        }
        Intent result = new Intent();
        result.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, photos);
        setResult(RESULT_OK, result);
        finish();
    }
}
