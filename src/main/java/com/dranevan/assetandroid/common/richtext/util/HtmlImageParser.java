package com.dranevan.assetandroid.common.richtext.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 总结内容格式: 文字中以 "![](url)" 标记图片。
 */
public class HtmlImageParser {
    private static final Pattern IMAGE = Pattern.compile("!\\[\\]\\(([^)]*)\\)");

    /**
     * Splits into text parts and "![](url)" parts, in order; empty text between images is left
     * out. "a![](x)b" gives ["a", "![](x)", "b"].
     */
    public static List<String> splitByImages(String content) {
        List<String> parts = new ArrayList<>();
        Matcher matcher = IMAGE.matcher(content);
        int start = 0;
        while (matcher.find()) {
            if (matcher.start() > start) {
                parts.add(content.substring(start, matcher.start()));
            }
            parts.add(matcher.group());
            start = matcher.end();
        }
        if (start < content.length()) {
            parts.add(content.substring(start));
        }
        return parts;
    }

    public static List<String> splitContent(String content) {
        return splitByImages(content);
    }

    /**
     * The url inside an "![](url)" part.
     */
    public static String extractImageSrc(String part) {
        Matcher matcher = IMAGE.matcher(part);
        return matcher.find() ? matcher.group(1) : part;
    }

    public static String toImageHtml(String part) {
        return "<img src=\"" + extractImageSrc(part) + "\"/>";
    }
}
