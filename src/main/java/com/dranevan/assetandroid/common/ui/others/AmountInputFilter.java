/*
 * Filters EditText input into a yuan amount shown with a leading ￥. It allows only digits and one
 * dot, at most two places after the dot, and no value above Integer.MAX_VALUE.
 */
package com.dranevan.assetandroid.common.ui.others;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EditText输入数值类型控制：最大值，小数点后两位
 */

public class AmountInputFilter implements InputFilter {

    Pattern numberPattern = Pattern.compile("([0-9]|\\.)*");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();
        // An empty source means a deletion; returning "" lets it through.
        if (TextUtils.isEmpty(sourceText)) return "";

        Matcher matcher = numberPattern.matcher(source);
        if (destText.contains(".")) {
            if (!matcher.matches()) return "";

            if (".".equals(source.toString())) return "";

            // Counts the edit position from the dot, not the digits typed. For "￥1.23", the dot is
            // at 2 and typing at the end gives dend 5, so 5 - 2 = 3 > 2. Returning the replaced
            // range leaves the text unchanged.
            int digitalPosition = dend - destText.indexOf(".");
            if (digitalPosition > 2) return dest.subSequence(dstart, dend);

        } else {
            if (!matcher.matches()) return "";

            if (".".equals(source.toString()) && TextUtils.isEmpty(destText.replaceAll("￥", ""))) return "";

            // After a lone "0" only a dot may follow, which blocks amounts like "05".
            if (!(".".equals(source.toString())) && "0".equals(destText.replaceAll("￥", ""))) return "";
        }

        // Source is appended to the end of dest whatever the cursor position, so this is a
        // magnitude check only.
        double sumText = Double.parseDouble((destText + sourceText).replaceAll("￥", ""));
        if (sumText > Integer.MAX_VALUE) return dest.subSequence(dstart, dend);

        // ￥ is added when missing or replaced, so typing "5" into empty text, or over all of
        // "￥12", gives "￥5".
        if (destText.startsWith("￥") && (dstart > 0 || dend == 0)) {
            return sourceText;
        } else {
            return "￥" + sourceText;
        }
    }
}
