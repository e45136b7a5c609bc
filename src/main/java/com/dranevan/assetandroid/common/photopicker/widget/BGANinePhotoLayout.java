/*
 * Shows a list of photo URLs either as one large square or as a grid of smaller squares, rebuilt
 * on each setData. Every cell carries its position as a tag. A click looks up the URL by that tag
 * and passes it to the Delegate together with the whole list.
 */
package com.dranevan.assetandroid.common.photopicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.summary.RespSummeryListBean;
import com.dranevan.assetandroid.common.photopicker.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 动态图片: 一张时显示一张大图(ImageView 本身)，多张时九宫格(每格里的 ImageView 为
 * iv_item_nine_photo_photo)。
 */
public class BGANinePhotoLayout extends GridLayout implements View.OnClickListener {

    /**
     * true: the cells are containers holding the ImageView; false: the single cell is the ImageView.
     */
    public boolean isGridMode;
    private ArrayList<String> data = new ArrayList<>();
    private Delegate delegate;

    public BGANinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * photos gives the thumbnail variants; a photo whose sizes list "small" shows the small style.
     */
    public void setData(ArrayList<String> urls, ArrayList<RespSummeryListBean.Photo> photos) {
        data = urls;
        removeAllViews();
        // With exactly four photos the grid is 2x2; otherwise photos run in rows of three. An
        // empty list gives no cells and single mode.
        isGridMode = urls.size() > 1;
        setColumnCount(urls.size() == 4 ? 2 : 3);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Example on a 1080 px wide screen: grid cells are 270 px, and a single photo is 540 px
        // square.
        int size = isGridMode ? screenWidth / 4 : screenWidth / 2;
        for (int i = 0; i < urls.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            View cell = imageView;
            if (isGridMode) {
                imageView.setId(R.id.iv_item_nine_photo_photo);
                FrameLayout frame = new FrameLayout(getContext());
                frame.setPadding(2, 2, 2, 2);
                frame.addView(imageView);
                cell = frame;
            }
            // The tag goes on the cell, which is the frame in grid mode, because that is what
            // receives clicks and what getItemView returns.
            cell.setTag(i);
            cell.setOnClickListener(this);
            addView(cell, size, size);
            String url = urls.get(i);
            // photos may be null or shorter than urls. Only an index it covers with a sizes list
            // containing "small" switches style; for example, a.jpg becomes
            // a.jpg?x-oss-process=style/small.
            if (photos != null && i < photos.size() && photos.get(i).getSizes() != null
                    && Arrays.asList(photos.get(i).getSizes()).contains("small")) {
                url = url + "?x-oss-process=style/small";
            }
            ImageLoader.load(url).resize(size, size).centerCrop().into(imageView);
        }
    }

    public ArrayList<String> getData() {
        return data;
    }

    public View getItemView(int position) {
        return getChildAt(position);
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        if (delegate != null) {
            delegate.onClickNinePhotoItem(this, v, position, data.get(position), data);
        }
    }

    public interface Delegate {
        void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models);
    }
}
