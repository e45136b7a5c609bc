/*
 * Displays one image of the preview pager in a PhotoView, loading it in onResume with a
 * placeholder and a progress spinner. newInstance stores the position, URL and total size as
 * arguments, and onCreate reads them back. A tap finishes the host activity with its return
 * transition. A long press goes to an injected listener if one is set, and otherwise to the
 * activity's save flow. A pre-draw listener resumes the enter transition the activity postponed,
 * and getPhotoView exposes the image view for the activity's shared-element mapping.
 */
package com.dranevan.assetandroid.common.photopicker.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.photopicker.imageloader.ImageLoadCallbacks;
import com.dranevan.assetandroid.common.photopicker.imageloader.ImageLoader;
import com.dranevan.assetandroid.common.photopicker.util.PhotoUtils;
import com.dranevan.assetandroid.im.ui.chat.other.PhotoView;

public class PhotoPreviewFragment extends Fragment {

    public static PhotoPreviewFragment newInstance(int position, String url, int totalSize) {
        Bundle args = new Bundle();
        args.putInt("EXTRA_CURRENT_POSITION", position);
        args.putString("EXTRA_CURRENT_URL", url);
        args.putInt("EXTRA_TOTAL_SIZE", totalSize);

        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        // The listener is read when a long press happens, so it can be set at any time before
        // then; null selects the default save flow.
        this.longClickListener = longClickListener;
    }

    private PhotoPreviewActivity activity;
    private int position;
    private String url;
    private int totalSize;
    private PhotoView photoView;
    private ProgressBar loadingProgress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means only PhotoPreviewActivity can host this fragment; any other host throws
        // ClassCastException here.
        activity = (PhotoPreviewActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments survive fragment recreation, so the values are read from them and not kept
        // only in fields.
        position = getArguments().getInt("EXTRA_CURRENT_POSITION");
        url = getArguments().getString("EXTRA_CURRENT_URL");
        totalSize = getArguments().getInt("EXTRA_TOTAL_SIZE");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_preview, container, false);
        photoView = (PhotoView) view.findViewById(R.id.imageView);
        loadingProgress = (ProgressBar) view.findViewById(R.id.loading_progress);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.supportFinishAfterTransition();
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A supplied listener fully replaces the default, and its return value decides
                // whether the press is consumed.
                if (longClickListener != null) {
                    return longClickListener.onLongClick(v);
                }
                ((PhotoPreviewActivity) getActivity()).checkWritePermissionAndSave();
                return true;
            }
        });

        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Unregisters itself and then resumes the enter transition the activity postponed;
                // returning true lets this frame draw.
                photoView.getViewTreeObserver().removeOnPreDrawListener(this);

                getActivity().supportStartPostponedEnterTransition();
                return true;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the image is requested again after returning to the page. An
        // empty URL shows the dark placeholder and hides the spinner, since nothing will load.
        if (TextUtils.isEmpty(url)) {
            loadingProgress.setVisibility(View.INVISIBLE);
            photoView.setImageResource(R.mipmap.photo_ic_holder_dark);
        } else {
            // The target size is the screen size, with the dark placeholder shown until loading
            // ends; the spinner is hidden in the success callback.
            ImageLoader.display(photoView, R.mipmap.photo_ic_holder_dark, url, PhotoUtils.getScreenWidth(), PhotoUtils.getScreenHeight(), new ImageLoadCallbacks.ViewLoadListener() {
                @Override
                public void onSuccess(View view, String imageUri) {
                    loadingProgress.setVisibility(View.INVISIBLE);

                }
            });
        }
    }

    public View getPhotoView() {
        // Used by the activity's shared-element callback; it is null until onCreateView has run.
        return photoView;
    }

    private View.OnLongClickListener longClickListener;

    @Override
    public void onDestroy() {
        if (photoView != null) {
            // Drops the long-press listener, which refers back to this fragment, when the fragment
            // is destroyed.
            photoView.setOnLongClickListener(null);
        }
        super.onDestroy();
    }
}
