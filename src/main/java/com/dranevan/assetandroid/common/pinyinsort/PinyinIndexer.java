package com.dranevan.assetandroid.common.pinyinsort;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * First letter of a name for the A–Z index. Latin letters give themselves in upper case; common
 * Chinese characters give the initial of their pinyin, read from their GBK code, whose first
 * level (GB2312 0xB0A1–0xD7F9) is ordered by pinyin. Anything else gives "#".
 */
public class PinyinIndexer {
    private static final int[] LETTER_STARTS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC,
            0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
            0xD4D1, 0xD7FA};
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    public static String getIndex(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "#";
        }
        String first = name.trim().substring(0, 1);
        char c = first.toUpperCase(Locale.US).charAt(0);
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        try {
            byte[] bytes = first.getBytes(Charset.forName("GBK"));
            if (bytes.length == 2) {
                int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
                for (int i = 0; i < LETTERS.length(); i++) {
                    if (code >= LETTER_STARTS[i] && code < LETTER_STARTS[i + 1]) {
                        return String.valueOf(LETTERS.charAt(i));
                    }
                }
            }
        } catch (RuntimeException e) {
            // no GBK charset on this device
        }
        return "#";
    }
}
