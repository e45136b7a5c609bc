package com.dranevan.assetandroid.im.imutil;

/**
 * IM switches. useCloudHistory: a one-to-one chat opens with the server's history instead of the
 * local one. enabled: group roaming messages are fetched.
 */
public class ImConfig {
    public static boolean useCloudHistory = true;
    public static boolean enabled = true;
}
