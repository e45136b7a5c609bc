/*
 * Stores and reads typed values in named SharedPreferences files, and uses the file
 * "assetClub_singleUser" when no name is given. putValue and getValue choose the SharedPreferences
 * setter or getter from the runtime class of the value or default; any other type goes through
 * Gson as JSON. Device IDs live in a separate "assetClub_allUsers" file, and avatar-update flags
 * live in a file named with the user id from UserSession. Clearing the default file therefore
 * leaves both untouched.
 */
package com.dranevan.assetandroid.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dranevan.assetandroid.UserSession;

public class PreferenceUtil {
    /**
     * A null preferenceName selects the default file; each wrapper below repeats the same
     * fallback, so they all address one file.
     */
    public static boolean putPreference(Context context, String preferenceName, String key, Object value) {
        if (preferenceName == null) {
            preferenceName = "assetClub_singleUser";
        }
        SharedPreferences sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return putValue(sp, key, value);
    }

    public static void removePreference(Context context, String preferenceName, String key) {
        if (preferenceName == null) {
            preferenceName = "assetClub_singleUser";
        }
        SharedPreferences sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        removeValue(sp, key);
    }

    public static Object getPreference(Context context, String preferenceName, String key, Object dfValue) {
        if (preferenceName == null) {
            preferenceName = "assetClub_singleUser";
        }
        SharedPreferences sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return getValue(sp, key, dfValue);
    }

    public static void clearPreferences(Context context, String preferenceName) {
        if (preferenceName == null) {
            preferenceName = "assetClub_singleUser";
        }
        SharedPreferences sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Dispatches on the simple class name, so value must be non-null. A Double, for example, is
     * not listed and is stored as Gson's JSON string. Writes use apply, so a true result only
     * means no exception occurred while staging the edit.
     */
    public static boolean putValue(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        String typeName = value.getClass().getSimpleName();

        boolean result = true;
        try {
            switch (typeName) {
                case "String":
                    editor.putString(key, (String) value);
                    break;
                case "Integer":
                    editor.putInt(key, (Integer) value);
                    break;
                case "Boolean":
                    editor.putBoolean(key, (Boolean) value);
                    break;
                case "Float":
                    editor.putFloat(key, (Float) value);
                    break;
                case "Long":
                    editor.putLong(key, (Long) value);
                    break;
                default:
                    editor.putString(key, new Gson().toJson(value));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }

        editor.apply();
        return result;
    }

    public static void removeValue(SharedPreferences sp, String key) {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * The default's class decides the getter, so dfValue must be non-null, and a missing key
     * returns the default. Other types are decoded from stored JSON into the default's class. Any
     * exception returns null instead of the default, for example reading with a String default a
     * key that was stored as an Integer.
     */
    public static Object getValue(SharedPreferences sp, String key, Object dfValue) {
        String typeName = dfValue.getClass().getSimpleName();

        try {
            switch (typeName) {
                case "String":
                    dfValue = sp.getString(key, (String) dfValue);
                    break;
                case "Integer":
                    dfValue = sp.getInt(key, (Integer) dfValue);
                    break;
                case "Boolean":
                    dfValue = sp.getBoolean(key, (Boolean) dfValue);
                    break;
                case "Float":
                    dfValue = sp.getFloat(key, (Float) dfValue);
                    break;
                case "Long":
                    dfValue = sp.getLong(key, (Long) dfValue);
                    break;
                default:
                    Gson gson = new Gson();
                    String json = sp.getString(key, "");
                    // An absent or empty JSON string keeps the passed default.
                    if (!json.equals("") && json.length() > 0) {
                        dfValue = gson.fromJson(json, dfValue.getClass());
                    }
                    break;
            }
        } catch (Exception ex) {
            dfValue = null;
            ex.printStackTrace();
        }
        return dfValue;
    }

    /**
     * Written to the all-users file, which clearPreferences with a null name does not touch.
     */
    public static boolean putDeviceId(Context context, String deviceId) {
        return PreferenceUtil.putPreference(context, "assetClub_allUsers", "DEVICE_ID", deviceId);
    }

    public static String getDeviceId(Context context) {
        return (String) PreferenceUtil.getPreference(context, "assetClub_allUsers", "DEVICE_ID", "");
    }

    /**
     * The file name carries the user id. An unknown cacheKey reads as false (not uploaded yet).
     */
    public static boolean getAvatarUpdated(Context context, String cacheKey) {
        boolean updated = (boolean) getPreference(context, "GROUP_AVATAR_UPDATE" + UserSession.getInstance().getUid(), cacheKey, false);
        return updated;
    }

    /**
     * Writes the flag into the same per-user file that getAvatarUpdated reads. The user id is read
     * at call time, so a change of user switches files.
     */
    public static boolean setAvatarUpdated(Context context, String cacheKey, boolean updated) {
        boolean result = putPreference(context, "GROUP_AVATAR_UPDATE" + UserSession.getInstance().getUid(), cacheKey, updated);
        return result;
    }
}
