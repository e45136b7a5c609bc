/*
 * Copies an image file, or writes a Bitmap as JPEG, into a new time-named file in an "asset"
 * folder under the public Pictures directory, then sends a media-scanner broadcast for it. Both
 * public methods get their target from newGalleryFile, and both return through scanned.
 */
package com.dranevan.assetandroid.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves pictures into the public Pictures folder and tells the media scanner, so they show in
 * the gallery. Each method returns the saved file's path, or null on failure.
 */
public class ImageSaveUtil {

    private static File newGalleryFile(String ext) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "asset");
        // The result of mkdirs is not checked. If the folder cannot be made, opening the output
        // stream throws and the caller returns null.
        dir.mkdirs();
        return new File(dir, "asset_" + System.currentTimeMillis() + ext);
    }

    private static String scanned(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getPath();
    }

    public static String saveImage(Context context, String path) {
        String name = new File(path).getName();
        // Keeps the source's extension from its last dot: "a.b.png" gives ".png", and a name with
        // no dot gets ".jpg".
        File target = newGalleryFile(name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            Logger.getInstance().logError("saveImage failed", e);
            return null;
        }
        // The scan request goes out only after try-with-resources has closed both streams, so the
        // scanner sees the finished file.
        return scanned(context, target);
    }

    public static String saveBitmap(Context context, Bitmap bitmap) {
        File target = newGalleryFile(".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Logger.getInstance().logError("saveBitmap failed", e);
            return null;
        }
        return scanned(context, target);
    }
}
