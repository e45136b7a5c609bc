/*
 * Shows a list of photo paths full screen in a swipeable pager with an "n/total" label. The
 * Builder puts the list in the PhotoPickerStore singleton under one key and only the start
 * position in the intent. initData reads the list back, initView builds the pager from it, and
 * initEvents keeps the label in step with swipes. getSelectedPhotos reads the same store key, so
 * it returns the list that was previewed.
 */
package com.dranevan.assetandroid.common.photopicker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.photopicker.imageloader.ImageLoader;
import com.dranevan.assetandroid.common.photopicker.util.PhotoPickerStore;
import com.dranevan.assetandroid.common.photopicker.util.PhotoUtils;
import com.dranevan.assetandroid.common.photopicker.widget.BGAHackyViewPager;
import com.dranevan.assetandroid.im.ui.chat.other.PhotoView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 已选图片的大图预览，左右滑动翻页。图片列表经 PhotoPickerStore 传递。
 */
public class BGAPhotoPickerPreviewActivity extends ToolbarActivity {
    private static final String EXTRA_PREVIEW_PHOTOS = "EXTRA_PREVIEW_PHOTOS";
    private static final String EXTRA_CURRENT_POSITION = "EXTRA_CURRENT_POSITION";

    private ArrayList<String> photos;
    private BGAHackyViewPager viewPager;
    private TextView pageNumberText;

    public static class Builder {
        private Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, BGAPhotoPickerPreviewActivity.class);
        }

        public Builder previewPhotos(ArrayList<String> previewPhotos) {
            // The list goes into the store, not into the intent, so it is never written into the
            // intent's extras.
            PhotoPickerStore.getInstance().put(EXTRA_PREVIEW_PHOTOS, previewPhotos);
            return this;
        }

        /**
         * The preview has no select or delete controls, so this and showDeleteButton have no
         * effect.
         */
        public Builder maxChooseCount(int maxChooseCount) {
            return this;
        }

        public Builder currentPosition(int currentPosition) {
            intent.putExtra(EXTRA_CURRENT_POSITION, currentPosition);
            return this;
        }

        public Builder showDeleteButton(boolean showDeleteButton) {
            return this;
        }

        public Intent build() {
            return intent;
        }
    }

    /**
     * The photos after the preview. Nothing is removed in the preview, so this is the previewed
     * list, whatever the result intent (it may be null).
     */
    public static ArrayList<String> getSelectedPhotos(Intent intent) {
        return PhotoPickerStore.getInstance().get(EXTRA_PREVIEW_PHOTOS);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must run before initView, whose adapter reads this field.
        photos = PhotoPickerStore.getInstance().get(EXTRA_PREVIEW_PHOTOS);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_photo_preview);
        viewPager = findViewById(R.id.pager);
        pageNumberText = findViewById(R.id.photo_number);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count follows the list, and nothing here changes the list, so the
                // adapter never needs a change notice.
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Creates a new PhotoView for each page; ViewPager keeps only nearby pages, and
                // destroyItem removes the rest from the container.
                PhotoView photoView = new PhotoView(container.getContext(), null);
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Loads the image scaled to the screen size, with the dark placeholder resource as
                // the holder image.
                ImageLoader.display(photoView, R.mipmap.photo_ic_holder_dark, photos.get(position),
                        PhotoUtils.getScreenWidth(), PhotoUtils.getScreenHeight(), null);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Defaults to page 0 when the builder set no position.
        int position = getIntent().getIntExtra(EXTRA_CURRENT_POSITION, 0);
        viewPager.setCurrentItem(position);
        // The label is set directly here because the page-change listener is only added later, in
        // initEvents.
        updatePageNumber(position);
    }

    @Override
    protected void initEvents(Bundle savedInstanceState) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageNumber(position);
            }
        });
    }

    private void updatePageNumber(int position) {
        // Shows a 1-based page number: position 2 of 5 photos reads "3/5", and Locale.US keeps the
        // digits ASCII.
        pageNumberText.setText(String.format(Locale.US, "%d/%d", position + 1, photos.size()));
    }

    @Override
    public void onBackPressed() {
        // Set before super, which finishes the activity, so the OK result is in place when it
        // closes; no data intent is attached, so callers get null data.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
