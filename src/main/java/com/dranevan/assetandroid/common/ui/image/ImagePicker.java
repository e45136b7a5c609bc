/*
 * Launches gallery picking, camera capture and uCrop cropping from an Activity, with results
 * coming back to that activity's onActivityResult. Gallery results use request code 2 and camera
 * results use request code 1; uCrop uses its own code. On API 23 and above, pickImage and
 * captureImage first check the runtime permission. If the permission is missing, they request it
 * with code 5 or 4 and launch nothing, so the caller must retry after the grant. createOutputUri
 * prepares the file and URI that captureImage and openCamera hand to the camera, so it is called
 * before them.
 */
package com.dranevan.assetandroid.common.ui.image;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * 图片选择工具
 */

public class ImagePicker {

    /**
     * 启动图库
     * @param activity
     */
    public static void pickImage(Activity activity) {
        // A finishing activity cannot start another one, so only a toast is shown.
        if (!isActivityAlive(activity)) {
            Toast.makeText(activity, "choose picture err", Toast.LENGTH_SHORT).show();
            return;
        }

        // 判断权限
        if (Build.VERSION.SDK_INT < 23) {
            openGallery(activity);
            return;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The grant result comes to the activity's onRequestPermissionsResult with code 5; the
            // gallery is not opened on this path.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        } else {
            openGallery(activity);
        }
    }

    public static void openGallery(Activity activity) {
        final Intent chooseImageIntent = new Intent(Intent.ACTION_PICK, null);
        chooseImageIntent.setType("image/*");

        // The picked image's URI comes back in the result Intent's data under request code 2.
        activity.startActivityForResult(chooseImageIntent, 2);
    }

    private static boolean isActivityAlive(Activity activity) {
        return !activity.isFinishing();
    }

    /**
     * 截取比例为1:1的图片
     * @param activity
     * @param sourceUri 文件原始地址
     * @param targetFile 截取后的文件目的地址
     */
    public static void cropImage(Activity activity, Uri sourceUri, Uri targetFile) {
        cropImageWithRatio(activity, sourceUri, targetFile, 1, 1);
    }

    /**
     * 按指定比例截取图片
     * @param activity
     * @param sourceUri 文件原始地址
     * @param targetFile 截取后的文件目的地址
     */
    public static void cropImageWithRatio(Activity activity, Uri sourceUri, Uri targetFile, float ratioX, float ratioY) {
        UCrop.Options options = new UCrop.Options();
        // Hiding uCrop's bottom controls leaves the user with only the ratio passed in here.
        options.setHideBottomControls(true);

        // The cropped image is scaled to at most 500 by 500 pixels and written to targetFile;
        // uCrop reports back through the activity's onActivityResult.
        UCrop.of(sourceUri, targetFile)
                .withAspectRatio(ratioX, ratioY)
                .withMaxResultSize(500, 500)
                .withOptions(options)
                .start(activity);
    }

    /**
     * 打开相机拍照
     */
    public static void captureImage(Activity activity, File avatarFile, Uri outputUri) {
        if (Build.VERSION.SDK_INT < 23) {
            openCamera(activity, avatarFile, outputUri);
            return;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Uses request code 4; as with the gallery, the camera opens only when the caller
            // retries after the grant.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 4);
        } else {
            openCamera(activity, avatarFile, outputUri);
        }
    }

    public static Uri createOutputUri(Activity activity, File avatarFile) {
        Uri outputUri = null;
        try {
            // Deleting and recreating gives the camera an empty file. Exceptions are swallowed, so
            // a URI is still built even if creation failed.
            if (avatarFile.exists()) {
                avatarFile.delete();
            }
            avatarFile.createNewFile();

        } catch (Exception e) {

        }

        if (Build.VERSION.SDK_INT >= 24) {
            outputUri = FileProvider.getUriForFile(activity, activity.getApplicationInfo().packageName + ".fileprovider", avatarFile);
        } else {
            outputUri = Uri.fromFile(avatarFile);
        }

        return outputUri;
    }

    public static void openCamera(Activity activity, File avatarFile, Uri outputUri) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // With EXTRA_OUTPUT set, the camera writes the full image to outputUri instead of
        // returning a thumbnail.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        activity.startActivityForResult(cameraIntent, 1);
    }

}
