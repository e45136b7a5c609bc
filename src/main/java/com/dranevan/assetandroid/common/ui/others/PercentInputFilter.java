/*
 * Filters EditText input into a percentage with a trailing %. It allows digits and one dot, at
 * most four decimal places when typing before the %, and a value capped at 100 or
 * Integer.MAX_VALUE. After each check the filter either returns "" to drop the input, returns the
 * replaced range to keep the text unchanged, or returns the source, adding a % when dest has none.
 */
package com.dranevan.assetandroid.common.ui.others;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EditText输入百分比类型控制：最大值，小数位数
 */

public class PercentInputFilter implements InputFilter {

    /**
     * Upper bound on the numeric value, not on the text length.
     */
    private int maxLength;

    /**
     *
     * @param maxLimited 是否有最大值限制
     */
    public PercentInputFilter(boolean maxLimited) {
        if (maxLimited) {
            this.maxLength = 100;
        } else {
            this.maxLength = Integer.MAX_VALUE;
        }
    }

    Pattern numberPattern = Pattern.compile("([0-9]|\\.)*[%]?");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();
        if (TextUtils.isEmpty(sourceText)) {
            return "";
        }

        Matcher matcher = numberPattern.matcher(source);
        if (destText.contains(".")) {
            if (!matcher.matches()) {
                return "";
            }

            if (".".equals(source.toString())) {
                return "";
            }

            // Example: in "1.234%" the dot is at 1. Typing before the % gives dend 5, so 5 - 1 = 4
            // and the input is allowed, making "1.2345%". The next digit gives 5 > 4 and is
            // refused.
            int digitalPosition = dend - destText.indexOf(".");
            if (digitalPosition > 4) {
                return dest.subSequence(dstart, dend);
            }
        } else {
            if (!matcher.matches()) {
                return "";
            }

            if (".".equals(source.toString()) && TextUtils.isEmpty(destText.replaceAll("%", ""))) {
                return "";
            }

            if (!(".".equals(source.toString())) && "0".equals(destText.replaceAll("%", ""))) {
                return "";
            }

        }
        // Strips every % and appends the source at the end whatever the cursor position. An empty
        // result means only % was typed.
        String sumSource = (destText + sourceText).replaceAll("%", "");
        if (TextUtils.isEmpty(sumSource)) {
            return "";
        }
        double sumText = Double.parseDouble(sumSource);
        if (sumText > maxLength) {
            return dest.subSequence(dstart, dend);
        }

        // Once text ends in %, inserts at or after the end are dropped, so nothing can follow the
        // %.
        if (destText.endsWith("%")) {
            if (dstart >= destText.length()) {
                return "";
            }
            return sourceText;
        } else {
            if (sourceText.contains("%")) {
                return sourceText;
            } else {
              // Example: typing "5" into empty text gives "" + "5" + "%" = "5%". Any replaced
              // range is kept in front of the source.
              return dest.subSequence(dstart, dend) + sourceText + "%";
            }
        }
    }
}
