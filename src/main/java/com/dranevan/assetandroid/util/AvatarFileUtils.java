package com.dranevan.assetandroid.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Files for picked and cropped images, plus small helpers the same screens use.
 */
public class AvatarFileUtils {

    private static File imageDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /** A new, empty image file named "<prefix>_<time>.jpg" in the cache folder. */
    public static File createImageFile(Context context, String prefix) {
        return new File(imageDir(context), prefix + "_" + System.currentTimeMillis() + ".jpg");
    }

    /** The crop target for a user's avatar. */
    public static File createCropFile(Context context, long uid) {
        return createImageFile(context, "avatar_" + uid);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasNavigationBar(Context context) {
        return DeviceInfo.hasNavigationBar(context);
    }

    /** An ACC amount as shown: three decimals; "0.000" when absent. */
    public static String format(String amount) {
        return NumberFormatUtil.formatThreeDecimals(amount == null || amount.isEmpty() ? "0" : amount);
    }

    /** A calendar's moment as server time text; null means now. */
    public static String formatDate(Calendar calendar) {
        return DateUtil.toServerTime(calendar == null ? new Date() : calendar.getTime());
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
