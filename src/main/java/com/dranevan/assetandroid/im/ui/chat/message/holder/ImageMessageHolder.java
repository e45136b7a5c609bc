/*
 * Renders an image message inside a chat bubble. For image-type messages, bindContent first sizes
 * the view from the stored image dimensions. It then shows the local file if one is already
 * recorded, or else downloads the first thumbnail through the Tencent IM SDK and shows it when the
 * download finishes. A tap opens a full-screen preview of the original image's URL, and a long
 * press goes to the shared click listener. The download callbacks use boundMessage and
 * downloadingUuids to decide whether to show a result and to avoid repeat downloads.
 */
package com.dranevan.assetandroid.im.ui.chat.message.holder;

import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dranevan.assetandroid.ASApplication;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.photopicker.activity.BGAPhotoPreviewActivity;
import com.dranevan.assetandroid.im.bean.ASMessageInfo;
import com.dranevan.assetandroid.im.imutil.AvatarPaths;
import com.dranevan.assetandroid.im.imutil.ImLog;
import com.dranevan.assetandroid.im.glide.ImageLoader;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageMessageHolder extends BubbleMessageHolder {
    private ImageView imageView;
    /**
     * The message currently bound to this holder.
     */
    private ASMessageInfo boundMessage;
    /**
     * Holds the UUIDs of thumbnails this holder has started and not yet finished downloading; the
     * success and error callbacks both remove the entry. Each holder instance has its own list, so
     * it only prevents repeat downloads started from the same holder.
     */
    private final List<String> downloadingUuids = new ArrayList<String>();

    public ImageMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        imageView = contentView.findViewById(R.id.content_image_iv);
    }

    @Override
    public void bindContent(ASMessageInfo message, int position) {
        // Clears the bubble background, so the image is shown without the bubble drawable behind
        // it.
        bubble.setBackground(null);
        boundMessage = message;
        // 32 is the image message type
        if (message.getMsgType() == 32) {
            loadImage(message, position);
        }
    }

    /**
     * Scales the view to fit a 360-pixel box while keeping the aspect ratio, writing into the same
     * params object and returning it; integer division truncates. For a 720x480 image the result
     * is 360x240, and for 300x600 it is 180x360. A zero width or height leaves the params
     * unchanged, which also avoids a division by zero.
     */
    private ViewGroup.LayoutParams resizeImage(ViewGroup.LayoutParams originSize, ASMessageInfo message) {
            int maxImageLayoutSize = 360;
            if (message.getImgWidth() == 0 || message.getImgHeight() == 0) {
                return originSize;
            }
            if (message.getImgWidth() > message.getImgHeight()) {
                originSize.width = maxImageLayoutSize;
                originSize.height = maxImageLayoutSize * message.getImgHeight() / message.getImgWidth();
            } else {
                originSize.width = maxImageLayoutSize * message.getImgWidth() / message.getImgHeight();
                originSize.height = maxImageLayoutSize;
            }
        return originSize;
    }

    private void setupPadding() {
        FrameLayout parent = (FrameLayout) imageView.getParent().getParent();
        parent.setPadding(17, 0, 13, 0);
    }

    private void loadImage(final ASMessageInfo message, final int position) {
        imageView.setLayoutParams(resizeImage(imageView.getLayoutParams(), message));
        setupPadding();
        TIMMessage msg = message.getTIMMessage();
        final TIMImageElem imgEle = (TIMImageElem) msg.getElement(0);
        final List<TIMImage> imageList = imgEle.getImageList();
        // With no local path yet, only the first thumbnail in the list is fetched. The break after
        // starting the download ends the loop, and the break inside the lock gives up when that
        // UUID is already being downloaded.
        if (TextUtils.isEmpty(message.getDataPath())) {
            for (int i = 0; i < imageList.size(); ++i) {
                final TIMImage image = imageList.get(i);
                if (image.getType() == TIMImageType.Thumb) {
                    // skip thumbnails that are already being downloaded
                    synchronized (downloadingUuids) {
                        if (downloadingUuids.contains(image.getUuid())) {
                            break;
                        }
                        downloadingUuids.add(image.getUuid());
                    }
                    // The file name is the thumbnail's UUID inside the shared directory, so the
                    // same image always maps to the same path.
                    final String path = AvatarPaths.avatarDir + image.getUuid();
                    image.getImage(path, new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                            downloadingUuids.remove(image.getUuid());
                            ImLog.error("MessageListAdapter img getImage", i + ":" + s);
                        }

                        @Override
                        public void onSuccess() {
                            downloadingUuids.remove(image.getUuid());
                            // Storing the path makes later binds of this message take the
                            // local-file branch instead of downloading again.
                            message.setDataPath(path);
                            // The holder may have been reused for another message before the
                            // download finished; this reference check keeps the image out of the
                            // wrong row.
                            if (boundMessage == message) {
                                ImageLoader.loadRoundedImage(imageView, message.getDataPath(), null, 5f);
                            }
                        }
                    });
                    break;
                }
            }
        } else {
            ImageLoader.loadRoundedImage(imageView, message.getDataPath(), null, 5f);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays null if the list holds no image of the Original type.
                String url = null;
                for (int i = 0; i < imageList.size(); ++i) {
                    TIMImage timImage = imageList.get(i);
                    if (timImage.getType() == TIMImageType.Original) {
                        url = timImage.getUrl();
                        break;
                    }
                }
                File downloadDir = new File(Environment.getExternalStorageDirectory(), "asset_download");
                BGAPhotoPreviewActivity.Builder builder = new BGAPhotoPreviewActivity.Builder(ASApplication.getInstance().getCurrentActivity()).
                        saveImgDir(downloadDir);
                builder.previewPhoto(url);
                ASApplication.getInstance().getCurrentActivity().startActivity(builder.build());
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemLongClick(v, position, message);
                }
                // Returning true consumes the long press, so the preview click does not also fire.
                return true;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.im_message_adapter_content_image;
    }
}
