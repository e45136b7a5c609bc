package com.dranevan.assetandroid.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dranevan.assetandroid.ASApplication;

import java.util.Locale;

/**
 * App, system and device facts. Several callers ask for the same fact under other names; those
 * names share one body.
 */
public class DeviceInfo {

    public static boolean isDebugBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /** The channel name read from the manifest by ASApplication. */
    public static String getChannelName(Context context) {
        return ((ASApplication) context.getApplicationContext()).channelName;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** True only on the first call after installing; the flag lives beside the device id. */
    public static boolean isFirstLaunch(Context context) {
        boolean first = (boolean) PreferenceUtil.getPreference(context, "assetClub_allUsers", "FIRST_LAUNCH", true);
        if (first) {
            PreferenceUtil.putPreference(context, "assetClub_allUsers", "FIRST_LAUNCH", false);
        }
        return first;
    }

    /** A game-room invite link carries the room in its roomId query parameter. */
    public static boolean isInviteLink(Uri uri) {
        return uri != null && uri.isHierarchical() && !TextUtils.isEmpty(uri.getQueryParameter("roomId"));
    }

    /** An invite link that also names its owner by a numeric ownerId. */
    public static boolean isValidInviteLink(Uri uri) {
        if (!isInviteLink(uri)) {
            return false;
        }
        String ownerId = uri.getQueryParameter("ownerId");
        return !TextUtils.isEmpty(ownerId) && TextUtils.isDigitsOnly(ownerId);
    }

    public static void handleInviteLink(Uri uri) {
        if (isInviteLink(uri)) {
            Logger.getInstance().logInfo("handleInviteLink: " + uri);
        }
    }

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }
}
