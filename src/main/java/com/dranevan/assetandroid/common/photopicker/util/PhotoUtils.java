/*
 * Small helpers for the picker: screen size in pixels from the system display metrics, a stable
 * file name derived from strings, and a short toast on the application context.
 */
package com.dranevan.assetandroid.common.photopicker.util;

import android.content.res.Resources;
import android.widget.Toast;

import com.dranevan.assetandroid.ASApplication;

import java.security.MessageDigest;

public class PhotoUtils {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * MD5 of the joined strings in hex, so the same url always gives the same file name.
     */
    public static String hashName(String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(part);
        }
        try {
            StringBuilder hex = new StringBuilder();
            // Each of the 16 digest bytes becomes two lowercase hex digits, giving a 32-character
            // name; a null part is appended as "null".
            for (byte b : MessageDigest.getInstance("MD5").digest(joined.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, this falls back to the decimal String hash, which
            // can be negative and so start with a minus sign.
            return String.valueOf(joined.toString().hashCode());
        }
    }

    public static void showToast(int resId) {
        Toast.makeText(ASApplication.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
