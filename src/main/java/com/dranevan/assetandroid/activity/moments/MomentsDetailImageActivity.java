/*
 * Shows a moment with photos on top of the text detail. The start helpers launch it for a result
 * with the id and detail JSON, bindDetail fills a nine-photo layout, and a tap opens
 * PhotoPreviewActivity with a shared-element transition on API 22 and up. When the preview
 * returns, onActivityReenter saves its extras. The exit SharedElementCallback then maps the
 * transition to the photo at the position reported back, so the return animation lands on the
 * image last viewed.
 */
package com.dranevan.assetandroid.activity.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.photopicker.activity.PhotoPreviewActivity;
import com.dranevan.assetandroid.common.photopicker.widget.BGANinePhotoLayout;

import java.util.List;
import java.util.Map;

/**
 * 有图片的动态详情
 */
public class MomentsDetailImageActivity extends MomentsDetailTextActivity implements BGANinePhotoLayout.Delegate {

    protected BGANinePhotoLayout photoLayout;

    /**
     * Both overloads send the same extras and request code, so the caller gets the extras written
     * by the base class's returnResult.
     */
    public static void start(Activity activity,String momentId, String momentDetail) {
        Intent intent = new Intent(activity, MomentsDetailImageActivity.class);
        intent.putExtra("MOMENT_ID", momentId);
        intent.putExtra("MOMENT_DETAIL", momentDetail);
        activity.startActivityForResult(intent, 601);
    }

    public static void start(Fragment fragment,String momentId, String momentDetail) {
        Intent intent = new Intent(fragment.getActivity(), MomentsDetailImageActivity.class);
        intent.putExtra("MOMENT_ID", momentId);
        intent.putExtra("MOMENT_DETAIL", momentDetail);
        fragment.startActivityForResult(intent, 601);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, once the views and the first binding are in place.
        setupExitSharedElementCallback();
    }



    @Override
    protected void initContentViews() {
        // super runs first so the text views exist before the photo layout is looked up.
        super.initContentViews();
        photoLayout = findViewById(R.id.moments_content_imageLayout);
    }

    @Override
    public void bindDetail() {
        super.bindDetail();

        // A count of 0 hides the whole photo area.
        int photoCount = momentDetail.getPhotosSize();

        // Photos are shown only when the moment has any; taps come back to onClickNinePhotoItem.
        if (photoCount != 0) {
            photoLayout.setVisibility(View.VISIBLE);
            photoLayout.setDelegate(this);
            photoLayout.setData(momentDetail.getPhotoUrl(), momentDetail.getPhotoList());
        } else {
            photoLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // Stores the layout that fired the tap, so openPhotoPreview and inflateLayout work on that
        // instance.
        this.photoLayout = ninePhotoLayout;
        openPhotoPreview(view, position);
    }

    private void openPhotoPreview(View view, int position) {
        if (photoLayout == null) {
            return;
        }

        Intent intent = new Intent(MomentsDetailImageActivity.this, PhotoPreviewActivity.class);
        // The big position is fixed at 0, and transition names use 0 as their first part. For
        // example, position 3 gives "share_0_3", which the exit callback rebuilds.
        intent.putExtra("EXTRA_CURRENT_BIG_POSITION", 0);
        intent.putExtra("EXTRA_CURRENT_POSITION", position);
        intent.putExtra("EXTRA_CURRENT_URL", photoLayout.getData());

        // 根据布局模式取出实际显示图片的ImageView
        ImageView imageView;
        // In grid mode the tapped view is a cell that contains the image. Otherwise the tapped
        // view is the image itself.
        if (photoLayout.isGridMode) {
            imageView = (ImageView) view.findViewById(R.id.iv_item_nine_photo_photo);
        } else {
            imageView = (ImageView) view;
        }

        String transitionName = String.format("share_%s_%s", 0, position);
        ViewCompat.setTransitionName(imageView, transitionName);

        // Below API 22 the preview opens without a shared-element animation.
        if (Build.VERSION.SDK_INT >= 22) {
            ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, imageView, transitionName);
            startActivity(intent, activityOptionsCompat.toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * Written by onActivityReenter and used once by the exit callback, which clears it after
     * mapping.
     */
    public Bundle reenterBundle;

    /**
     * 根据位置寻找可见视图
     */
    public View inflateLayout(int position) {
        // -1 yields null, which the exit callback treats as no element to animate.
        if (position == -1) {
            return null;
        }
        return photoLayout.getItemView(position);
    }

    private void setupExitSharedElementCallback() {
        if (Build.VERSION.SDK_INT >= 22) {
            // 当A打开B后，点击B，返回A时会回调这个方法，点击B的共享元素是哪个，返回A时就定位哪个位置的图片
            setExitSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    // Only runs when returning from the preview. Other exits keep the default
                    // mapping.
                    if (reenterBundle != null) {
                        int position = reenterBundle.getInt("EXTRA_CURRENT_POSITION", 0);
                        // The default mappings are cleared first, so if no view is found the
                        // return has no shared element.
                        sharedElements.clear();
                        names.clear();

                        View view = inflateLayout(position);
                        if (view == null) {
                            return;
                        }
                        sharedElements.put(String.format("share_%s_%s", 0, position), view);

                        reenterBundle = null;
                    }
                }
            });
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Copies the preview's extras, including EXTRA_CURRENT_POSITION, for onMapSharedElements
        // to read.
        reenterBundle = new Bundle(data.getExtras());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.item_moments_content_image;
    }

}
