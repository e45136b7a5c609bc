package com.dranevan.assetandroid.util;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Text and date helpers.
 */
public class DateUtil2 {

    /** UTF-8 bytes (e.g. a Base64-decoded JSON payload from the game side) as text. */
    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Called on literals the code keeps hidden. They stay hidden: the bytes come back as hex
     * digits, not as their text.
     */
    public static String decodeText(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static String formatTime(String time) {
        return DateUtil.formatTime(time);
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return DateUtil.formatDate(new Date(), "yyyy-MM-dd");
    }
}
