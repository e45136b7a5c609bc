/*
 * Shows a full-screen, swipeable gallery of the image URLs passed in the launching Intent, with
 * one PhotoPreviewFragment per page, a page counter, and a shared-element transition back to the
 * caller. onCreate reads the start page and the URL list. It also postpones the enter transition
 * until a fragment is about to draw. When the screen is left, it reports the page then showing as
 * EXTRA_CURRENT_POSITION. A long press in a fragment reaches checkWritePermissionAndSave, which
 * asks for storage permission if needed, shows a bottom dialog, and on confirm passes the loaded
 * bitmap to a PhotoSaver. The photoSaver field marks the single in-flight save; the save
 * callbacks, a load failure and onDestroy set it back to null.
 */
package com.dranevan.assetandroid.common.photopicker.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.photopicker.imageloader.ImageLoadCallbacks;
import com.dranevan.assetandroid.common.photopicker.imageloader.ImageLoader;
import com.dranevan.assetandroid.common.photopicker.util.PhotoSaver;
import com.dranevan.assetandroid.common.photopicker.util.PhotoUtils;
import com.dranevan.assetandroid.common.photopicker.util.TaskCallbacks;
import com.dranevan.assetandroid.common.photopicker.widget.BGAHackyViewPager;
import com.dranevan.assetandroid.util.DisplayUtil;
import com.dranevan.assetandroid.util.Logger;
import com.dranevan.assetandroid.util.NotchUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 照片放大预览
 *
 * 可以做自定义功能：比如保存图片到SD卡
 */

public class PhotoPreviewActivity extends AppCompatActivity implements TaskCallbacks.Callback<Void> {

    /**
     * Index of the originating item on the launching screen; it is used only to build
     * shared-element names.
     */
    private int currentBigPosition;
    /**
     * Page shown at launch; after onCreate the live page comes from viewPager.getCurrentItem().
     */
    private int currentPosition;
    private int totalSize;
    private PhotoPagerAdapter pagerAdapter;
    private BGAHackyViewPager viewPager;
    private ArrayList<String> urls;
    private TextView pageNumberText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because requestWindowFeature can no longer be called
        // once content has been added.
        setupWindowLayout();
        setContentView(R.layout.activity_photo_preview);
        viewPager = (BGAHackyViewPager) findViewById(R.id.pager);
        pageNumberText = (TextView) findViewById(R.id.photo_number);

        currentBigPosition = getIntent().getIntExtra("EXTRA_CURRENT_BIG_POSITION", 0);
        currentPosition = getIntent().getIntExtra("EXTRA_CURRENT_POSITION", 0);
        // The URL list is required: if the extra is missing, urls is null and size() throws on the
        // next line.
        urls = getIntent().getStringArrayListExtra("EXTRA_CURRENT_URL");
        totalSize = urls.size();
        updatePageNumber(currentPosition);

        // Held until PhotoPreviewFragment's pre-draw listener calls
        // supportStartPostponedEnterTransition, so the transition animates into a laid-out image
        // rather than an empty pager.
        supportPostponeEnterTransition();

        pagerAdapter = new PhotoPagerAdapter(urls);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);

        // 当前Activity退出的时候，回调到前一个Activity里面
        if (Build.VERSION.SDK_INT >= 22) {
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    // Names the element after the origin item and the page now showing, so the
                    // caller can match the view to animate back to; for example,
                    // currentBigPosition 2 on page 3 gives share_2_3. instantiateItem returns the
                    // fragment the adapter already holds for that page.
                    String name = String.format("share_%s_%s", currentBigPosition, viewPager.getCurrentItem());
                    PhotoPreviewFragment f = (PhotoPreviewFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                    // Clearing drops the mapping the framework proposed, so only the current
                    // page's PhotoView takes part in the transition.
                    sharedElements.clear();
                    sharedElements.put(name, f.getPhotoView());
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                updatePageNumber(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Shows a 1-based counter, so position 0 of 5 gives 1/5. With one image or none, the counter
     * is hidden but keeps its space. Locale.US keeps the digits ASCII whatever the device
     * language.
     */
    private void updatePageNumber(int position) {
        if (totalSize > 1) {
            pageNumberText.setText(String.format(Locale.US, "%d/%d", position + 1, totalSize));
            pageNumberText.setVisibility(View.VISIBLE);
        } else {
            pageNumberText.setVisibility(View.INVISIBLE);
        }
    }

    protected void setupWindowLayout() {
        this.requestWindowFeature(1);
        Window window = this.getWindow();
        window.setFlags(1024, 1024);
        boolean hasDisplayCutout = NotchUtil.hasNotch(this);
        Logger.getInstance().logDebug("hasDisplayCutout" + hasDisplayCutout);
        // Only on API 28+ with a detected notch: short-edges mode plus the fullscreen flags let
        // the content extend into the cutout area.
        if (Build.VERSION.SDK_INT >= 28 && hasDisplayCutout) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
            int option = window.getDecorView().getSystemUiVisibility();
            option |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            option |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(option);
        }
    }

    @Override
    public void supportFinishAfterTransition() {
        // Returns the page now showing so the caller can scroll to it; the result is set before
        // finishing so that it is delivered.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_CURRENT_POSITION", viewPager.getCurrentItem());
        setResult(Activity.RESULT_OK, intent);
        super.supportFinishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        // Sets the same result as the override above, then calls the superclass transition finish
        // instead of the default back handling, so back also plays the return transition.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_CURRENT_POSITION", viewPager.getCurrentItem());
        setResult(Activity.RESULT_OK, intent);
        super.supportFinishAfterTransition();
    }

    public void checkWritePermissionAndSave() {
        // Below API 23 the permission is granted at install, so the dialog shows directly.
        // Otherwise a missing grant triggers a request, and the answer arrives in
        // onRequestPermissionsResult under code 666.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showSaveDialog();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 666);
        } else {
            showSaveDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code used above is handled. A denied or empty grant result shows the
        // album-permission toast instead of the dialog.
        if (requestCode == 666) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showSaveDialog();
            } else {
                Toast.makeText(this, getResources().getString(R.string.app_tips_permissions_album), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showSaveDialog() {
        // A new dialog is built on each call and replaces the field, so dismissSaveDialog acts
        // only on the latest one.
        saveDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.photo_dialog_save_pic, null);
        saveDialog.setContentView(contentView);
        contentView.findViewById(R.id.photo_dialog_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before saving, so the dialog is gone while the image loads.
                dismissSaveDialog();
                saveImage();
            }
        });
        contentView.findViewById(R.id.photo_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSaveDialog();
            }
        });
        saveDialog.setCanceledOnTouchOutside(true);
        saveDialog.getWindow().setGravity(Gravity.BOTTOM);
        saveDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        setDialogWidth(saveDialog);
        saveDialog.show();
    }

    protected void setDialogWidth(Dialog dialog) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Stretches the dialog to the full screen width.
        params.width = DisplayUtil.getScreenWidth(this);
        dialog.getWindow().setAttributes(params);
    }

    private void dismissSaveDialog() {
        if (saveDialog != null && saveDialog.isShowing()) {
            saveDialog.dismiss();
        }
    }

    /**
     * save the image
     */
    private synchronized void saveImage() {
        // A non-null photoSaver means a save is still running, so a repeated request is ignored
        // until a callback clears the field.
        if (photoSaver != null) {
            return;
        }
        // Uses the page now showing; an empty URL does nothing.
        String imgUrl = urls.get(viewPager.getCurrentItem());
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        if (imgUrl.startsWith("file")) {
            // check if this file exists
            File file = new File(imgUrl.replace("file://", ""));
            if (file.exists()) {
                // the file is existed
                return;
            }
        }
        // Target folder under the external storage root, created on the first save.
        File dir = new File(Environment.getExternalStorageDirectory(), "asset_download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name comes from hashName over the URL plus .png. If that file already exists,
        // the save is skipped without any message.
        File dest = new File(dir, PhotoUtils.hashName(new String[]{imgUrl}) + ".png");
        if (dest.exists()) {
            // the file is existed
            return;
        }
        // Assigned before loading starts, so the guard above blocks repeat saves during the
        // asynchronous load.
        photoSaver = new PhotoSaver(PhotoPreviewActivity.this, this, dest);
        ImageLoader.loadBitmap(imgUrl, new ImageLoadCallbacks.BitmapLoadListener() {
            @Override
            public void onSuccess(String uri, Bitmap loadedImage) {
                // Checked again because onDestroy may have cancelled and cleared the saver while
                // the bitmap was loading.
                if (photoSaver != null) {
                    photoSaver.saveBitmap(loadedImage);
                }
            }

            @Override
            public void onFailed(String message) {
                // Clearing the field here allows a retry after a failed load.
                photoSaver = null;
                PhotoUtils.showToast(R.string.photo_save_img_failure);
            }
        });
    }

    @Override
    public void onSaveResult(Void aVoid) {
        // Reached through TaskCallbacks when the save completes; clearing photoSaver enables
        // saving again.
        photoSaver = null;
        Toast.makeText(PhotoPreviewActivity.this, getResources().getString(R.string.photo_save_ablum_succ), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveCancelled() {
        photoSaver = null;
    }

    @Override
    protected void onDestroy() {
        // Cancels an unfinished save and clears the field before the activity goes away.
        if (photoSaver != null) {
            photoSaver.cancelTask();
            photoSaver = null;
        }
        super.onDestroy();
    }

    private PhotoSaver photoSaver;
    private Dialog saveDialog;

    /**
     * Creates pages on demand from the URL list. FragmentStatePagerAdapter keeps only nearby
     * fragments alive and saves the state of the others.
     */
    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> urls;

        public PhotoPagerAdapter(ArrayList<String> urls) {
            super(getSupportFragmentManager());
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager instead of an exception.
            return urls == null ? 0 : urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its index, URL and list size as fragment arguments, so a fragment the
            // framework restores can rebuild itself.
            PhotoPreviewFragment fragment = PhotoPreviewFragment.newInstance(position, urls.get(position), urls.size());
            fragment.setLongClickListener(longClickListener);

            return fragment;
        }

        /**
         * When this is null, each fragment falls back to the activity's save flow on long press.
         */
        private View.OnLongClickListener longClickListener;

    }
}
