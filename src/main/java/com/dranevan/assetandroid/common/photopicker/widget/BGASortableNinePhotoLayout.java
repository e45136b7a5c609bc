/*
 * Editable photo grid of four columns. Every photo cell has a delete badge in its top-right
 * corner, and an add tile follows while fewer than nine photos are held. Each change to the list
 * rebuilds all views through refresh, so the positions captured by the click listeners match the
 * current list. Clicks are only reported to the Delegate; a photo is removed only when the caller
 * calls removeItem.
 */
package com.dranevan.assetandroid.common.photopicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.photopicker.imageloader.ImageLoader;

import java.util.ArrayList;

/**
 * 可编辑的九宫格: 每张图右上角可删除，未满时末尾是添加按钮。
 */
public class BGASortableNinePhotoLayout extends GridLayout {
    private static final int MAX_ITEM_COUNT = 9;
    private ArrayList<String> data = new ArrayList<>();
    private Delegate delegate;

    public BGASortableNinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(4);
        // Runs with the initial empty list, so a new layout shows only the add tile.
        refresh();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public int getMaxItemCount() {
        return MAX_ITEM_COUNT;
    }

    public int getItemCount() {
        return data.size();
    }

    public void addPhotos(ArrayList<String> photos) {
        data.addAll(photos);
        refresh();
    }

    public void setData(ArrayList<String> photos) {
        // Keeps the caller's list itself, so later addPhotos and removeItem change that same list;
        // a null list makes refresh throw.
        data = photos;
        refresh();
    }

    public ArrayList<String> getData() {
        return data;
    }

    public void removeItem(int position) {
        data.remove(position);
        refresh();
    }

    private void refresh() {
        removeAllViews();
        // Example on a 1080 px wide screen: cells are 216 px and the delete badge is 54 px.
        int size = getResources().getDisplayMetrics().widthPixels / 5;
        for (int i = 0; i < data.size(); i++) {
            // Copied into a final local so each listener keeps its own index; the refresh after
            // every change keeps these indexes valid.
            final int position = i;
            FrameLayout cell = new FrameLayout(getContext());
            ImageView photo = new ImageView(getContext());
            photo.setId(R.id.iv_sortable_nine_photo_photo);
            cell.addView(photo);
            ImageView delete = new ImageView(getContext());
            delete.setId(R.id.iv_sortable_nine_photo_delete);
            delete.setImageResource(R.drawable.photo_ic_delete);
            cell.addView(delete, new FrameLayout.LayoutParams(size / 4, size / 4, Gravity.TOP | Gravity.END));
            photo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.onPhotoClick(BGASortableNinePhotoLayout.this, v, position, data.get(position), data);
                    }
                }
            });
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.onDeletePhotoClick(BGASortableNinePhotoLayout.this, v, position, data.get(position), data);
                    }
                }
            });
            addView(cell, size, size);
            ImageLoader.load(data.get(i)).resize(size, size).centerCrop().into(photo);
        }
        // With 3 photos the grid shows 4 cells in one row. With 9 it shows 9 cells over three rows
        // and no add tile.
        if (data.size() < MAX_ITEM_COUNT) {
            ImageView add = new ImageView(getContext());
            add.setId(R.id.iv_sortable_nine_photo_add);
            add.setImageResource(R.drawable.photo_ic_add);
            add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        // The position passed is data.size(), the index a new photo would take.
                        delegate.onAddPhotoClick(BGASortableNinePhotoLayout.this, v, data.size(), data);
                    }
                }
            });
            addView(add, size, size);
        }
    }

    public interface Delegate {
        void onAddPhotoClick(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models);

        void onDeletePhotoClick(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onPhotoClick(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onPhotosExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models);
    }
}
