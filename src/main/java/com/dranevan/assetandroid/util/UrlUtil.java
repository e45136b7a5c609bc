package com.dranevan.assetandroid.util;

import java.util.regex.Pattern;

public class UrlUtil {

    /** An http or https link inside any text. */
    public static final Pattern URL_PATTERN =
            Pattern.compile("https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]");
}
