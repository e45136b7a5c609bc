/*
 * Detects whether the screen has a notch by running manufacturer-specific checks in turn. Each
 * check returns false at once unless Build.MANUFACTURER matches its expected name. Three of the
 * four checks call platform classes through reflection and turn any failure into false. hasNotch
 * caches the first combined result in a static field, so later calls return it without rechecking,
 * whatever context they pass.
 */
package com.dranevan.assetandroid.util;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class NotchUtil {

    private static Boolean notchCache = null;

    /**
     * 判断手机是否刘海屏
     */
    public static boolean hasNotch(Context context) {
        // notchCache stays null only until the first call completes; after that, the stored answer
        // is returned.
        if (notchCache != null) {
            return notchCache;
        } else {
            // Checks run in a fixed order and stop at the first one that reports a notch.
            if (hasHuaweiNotch(context)) {
                notchCache = true;
                return true;
            } else if (hasOppoNotch(context)) {
                notchCache = true;
                return true;
            } else if (hasVivoNotch(context)) {
                notchCache = true;
                return true;
            } else if (hasXiaomiNotch(context)) {
                notchCache = true;
                return true;
            } else {
                notchCache = false;
                return false;
            }
        }
    }

    /**
     * 是否是华为刘海屏手机
     */
    public static boolean hasHuaweiNotch(Context context) {
        if (!Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            return false;
        }

        boolean hasNotch = false;
        // A failure to find or call the method is logged and leaves hasNotch false.
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            hasNotch = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Logger.getInstance().logErrorMessage("hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Logger.getInstance().logErrorMessage("hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Logger.getInstance().logErrorMessage("hasNotchInScreen Exception");
        }
        return hasNotch;
    }

    /**
     * 是否是Oppo刘海屏手机
     */
    public static boolean hasOppoNotch(Context context) {
        if (!Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
            return false;
        }

        // This check asks PackageManager for a system feature flag instead of using reflection.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 是否是Vivo刘海屏手机
     */
    public static boolean hasVivoNotch(Context context) {
        if (!Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
            return false;
        }

        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // An exception leaves ret false, and the finally block returns it, so no error escapes
            // this method.
            ret = (boolean) get.invoke(FtFeature, 0x00000020);
        } catch (ClassNotFoundException e) {
            Logger.getInstance().logErrorMessage("Notch, hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Logger.getInstance().logErrorMessage("Notch, hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Logger.getInstance().logErrorMessage("Notch, hasNotchAtVivo Exception");
        } finally {
            return ret;
        }
    }


    /**
     * 是否是小米刘海屏手机
     */
    private static boolean hasXiaomiNotch(Context context) {
        if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            boolean ret = false;
            try {
                ClassLoader cl = context.getClassLoader();
                Class SystemProperties = cl.loadClass("android.os.SystemProperties");
                //参数类型
                Class[] typeArgs = new Class[2];
                typeArgs[0] = String.class;
                typeArgs[1] = int.class;
                // Looks up a getInt(String, int) system-property reader by reflection.
                Method get = SystemProperties.getMethod("getInt", typeArgs);
                //参数
                Object[] valueArgs = new Object[2];
                valueArgs[0] = "ro.miui.notch";
                valueArgs[1] = 0;
                // Reads the property with a default of 0; only the value 1 counts as a notch, and
                // any reflection failure returns false.
                int hasNotch = (int) get.invoke(SystemProperties, valueArgs);
                if (hasNotch == 1) {
                    ret = true;
                }
            } catch (Exception e) {
                return false;
            }

            return ret;
        }
        return false;
    }
}
