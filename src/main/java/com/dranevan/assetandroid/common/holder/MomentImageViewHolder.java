/*
 * Moment row whose content is a photo grid. It extends MomentMediaViewHolder: initMediaViews adds
 * the photo layout lookup after the superclass version, and bindContent adds the grid binding
 * after it. Tapping the row opens the image detail screen with the bean passed as JSON. Tapping a
 * photo comes back through the BGANinePhotoLayout delegate and opens PhotoPreviewActivity, with a
 * shared-element transition keyed by row and photo index. getPhotoView lets a caller look up a
 * photo view by index.
 */
package com.dranevan.assetandroid.common.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.activity.moments.MomentsDetailImageActivity;
import com.dranevan.assetandroid.activity.navigation.MomentsFragment;
import com.dranevan.assetandroid.bean.summary.RespSummeryListBean;
import com.dranevan.assetandroid.common.photopicker.activity.PhotoPreviewActivity;
import com.dranevan.assetandroid.common.photopicker.widget.BGANinePhotoLayout;

import java.util.List;

public class MomentImageViewHolder extends MomentMediaViewHolder implements
        BGANinePhotoLayout.Delegate {

    protected BGANinePhotoLayout photoLayout;


    public MomentImageViewHolder(View itemView, Context context, MomentsFragment navigator) {
        super(itemView, context, navigator);
    }

    @Override
    protected void initMediaViews() {
        super.initMediaViews();
        //photo
        photoLayout = view.findViewById(R.id.moments_content_imageLayout);
    }

    @Override
    public int getMediaLayoutId() {
        return R.layout.item_moments_content_image;
    }

    @Override
    public void bindContent(RespSummeryListBean bean, final int position) {

        super.bindContent(bean, position);

        // With no photos the grid is hidden. Otherwise the delegate is set on every bind, so photo
        // taps reach this holder.
        if (0 != bean.getPhotosSize()) {
            photoLayout.setVisibility(View.VISIBLE);
            photoLayout.setDelegate(this);
            photoLayout.setData(bean.getPhotoUrl(), bean.getPhotoList());
        } else {
            photoLayout.setVisibility(View.GONE);
        }

    }

    public void onClick(View v) {
        // The superclass handles avatar, nickname and thumb taps first.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.moments_item_content:
            case R.id.moments_content_txt_rl:
            case R.id.moments_content_txt_tv_title:
                // Starts the detail screen through the fragment when there is one, otherwise
                // through an Activity context; with neither, the tap does nothing.
                if (navigator != null) {
                    MomentsDetailImageActivity.start(navigator, momentId, JSON.toJSONString(bean));
                } else if (isActivityContext()) {
                    MomentsDetailImageActivity.start((Activity) context, momentId, JSON.toJSONString(bean));
                }
                break;
        }
    }


    /**
     * 打开图片预览界面
     *
     * @param currentPosition 点击item的位置
     */
    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout photoLayout, View view, int currentPosition, String model, List<String> models) {
        // Keeps the layout that was tapped, since openPhotoPreview reads it.
        this.photoLayout = photoLayout;
        openPhotoPreview(view, currentPosition);
    }

    private void openPhotoPreview(View view, int currentPosition) {
        if (photoLayout == null) return;

        if (navigator != null) {
            // Records on the fragment which row opened the preview.
            navigator.pendingPosition = this.getAdapterPosition();
        }
        Intent i = new Intent(context, PhotoPreviewActivity.class);

        // The extras are this row's adapter position, the tapped photo's index and the layout's
        // data.
        i.putExtra("EXTRA_CURRENT_BIG_POSITION", this.getAdapterPosition());
        i.putExtra("EXTRA_CURRENT_POSITION", currentPosition);
        i.putExtra("EXTRA_CURRENT_URL", photoLayout.getData());

        // 九宫格模式下点击的是条目布局，需取其中的图片
        ImageView imageView;
        // In grid mode the tapped view is the item layout, so the image is looked up inside it;
        // otherwise the tapped view is the image itself.
        if (photoLayout.isGridMode) {
            imageView = (ImageView) view.findViewById(R.id.iv_item_nine_photo_photo);
        } else {
            imageView = (ImageView) view;
        }
        // Row 2, photo 0 gives "share_2_0", so each name points to one image in one row.
        String transitionName = String.format("share_%s_%s", this.getAdapterPosition(), currentPosition);
        ViewCompat.setTransitionName(imageView, transitionName);

        // On API 22 and up the image animates into the preview; older versions start the preview
        // without the transition.
        if (Build.VERSION.SDK_INT >= 22)
         {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                    imageView, transitionName);
            context.startActivity(i, options.toBundle());
        } else {
            context.startActivity(i);
        }

    }

    public View getPhotoView(int pos) {
        // An index of -1 returns null without asking the layout.
        if (pos == -1) return null;
        return photoLayout.getItemView(pos);
    }
}
