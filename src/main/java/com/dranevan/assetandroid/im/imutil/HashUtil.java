/*
 * Returns the MD5 of the text's UTF-8 bytes as 32 lower-case hex characters.
 */
package com.dranevan.assetandroid.im.imutil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stable digest of a text (MD5, lower-case hex).
 */
public class HashUtil {
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each byte unsigned, e.g. -1 as ff and 10 as 0a.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Fallback: String.hashCode in hex, up to 8 characters.
            return Integer.toHexString(text.hashCode());
        }
    }
}
