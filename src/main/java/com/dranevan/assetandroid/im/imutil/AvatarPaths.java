package com.dranevan.assetandroid.im.imutil;

import com.dranevan.assetandroid.ASApplication;

import java.io.File;

/**
 * Folder for downloaded chat images and group avatars, ending with a separator so a file name
 * (image uuid, group id) can be appended.
 */
public class AvatarPaths {
    public static String avatarDir = folder();

    private static String folder() {
        File dir = new File(ASApplication.getAppContext().getFilesDir(), "im_image");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
