/*
 * Wraps Glide with two ways to load images, both bound to the application context rather than to a
 * view or activity lifecycle. loadRoundedImage loads asynchronously into an ImageView: it
 * centre-crops the image, rounds its corners through RoundedBitmapTransformation and shows a grey
 * placeholder while loading. loadBitmapSync blocks until Glide delivers a square bitmap of the
 * requested edge length.
 */
package com.dranevan.assetandroid.im.glide;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.dranevan.assetandroid.ASApplication;
import com.dranevan.assetandroid.R;

import java.util.concurrent.ExecutionException;

public class ImageLoader {

    public static void loadRoundedImage(ImageView imageView, String avatarUrl, RequestListener listener, float radius) {
        // The radius is given in output pixels; the transformation rescales it to the size of the
        // crop it produces.
        RoundedBitmapTransformation roundedTransforma =
                new RoundedBitmapTransformation(ASApplication.getAppContext(), radius);

        ColorDrawable drawable = new ColorDrawable(Color.GRAY);

        RequestOptions options = new RequestOptions().centerCrop()
                .placeholder(drawable).transform(roundedTransforma);

        Glide.with(ASApplication.getAppContext()).load(avatarUrl).apply(options).listener(listener).into(imageView);
    }

    /**
     * Blocks the calling thread on Glide's future, so it must run off the main thread. A null or
     * empty URL returns null without starting a request, and the default avatar is set as the
     * error drawable.
     */
    public static Bitmap loadBitmapSync(String url, int size) throws InterruptedException, ExecutionException {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = Glide.with(ASApplication.getAppContext()).asBitmap().load(url)
                .apply(new RequestOptions().error(R.drawable.ic_default_avatar))
                .into(size, size).get();
        return bitmap;
    }
}
