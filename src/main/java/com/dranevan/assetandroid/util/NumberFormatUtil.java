/*
 * Formats numeric strings as yuan amounts, percentages and fixed decimals with DecimalFormat and
 * NumberFormat, and adds sign or currency marks to raw strings. The helpers that call
 * Double.parseDouble throw on non-numeric input. The formatSignedYuan variants only edit the text
 * and do not reformat the number.
 */
package com.dranevan.assetandroid.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberFormatUtil {

    public static String formatYuan(String cost) {
        DecimalFormat df = new DecimalFormat("￥0.00");
        return df.format(Double.parseDouble(cost));
    }

    public static String formatYuanInteger(String cost) {
        DecimalFormat df = new DecimalFormat("￥0");
        return df.format(Double.parseDouble(cost));
    }

    public static String formatThreeDecimals(String value) {
        DecimalFormat df = new DecimalFormat("0.000");
        return df.format(Double.parseDouble(value));
    }

    /**
     * Values under 10000 print as whole yuan, so 8500.4 gives "￥8500". Larger values are divided
     * by 10000 and printed with two decimals plus 万, so 12345 gives "￥1.23万".
     */
    public static String formatCompactYuan(String cost) {
        DecimalFormat df = new DecimalFormat("￥0.00");
        double value = Double.parseDouble(cost);
        if (value < 10000) {
            df = new DecimalFormat("￥0");
            return df.format(value);
        }
        return df.format(value / 10000) + "万";
    }

    /**
     * Negatives never get a plus sign. Above -10000 they print whole, so "-500" gives "-￥500"; at
     * or below it they use the 万 form, so "-25000" gives "-￥2.50万". Null or empty input gives
     * "￥0".
     */
    public static String formatSignedCompactYuan(String value, boolean addPlusPrefix) {
        if (value == null || value.length() == 0) {
            return "￥0";
        }

        DecimalFormat df = new DecimalFormat("￥0.00");
        double f = Double.parseDouble(value);
        if (f >= 0) {
            if (f < 10000) {
                df = new DecimalFormat("￥0");

                if (addPlusPrefix) {
                    return "+" + df.format(f);
                } else {
                    return df.format(f);
                }
            }

            if (addPlusPrefix) {

                return "+" + df.format(f / 10000) + "万";
            } else {
                return df.format(f / 10000) + "万";
            }

        } else if (f > -10000) {
            df = new DecimalFormat("￥0");
            return df.format(f);
        }

        return df.format(f / 10000) + "万";
    }


    /**
     * Uses the default locale's percent format with up to two decimals, so 0.1234 gives "12.34%".
     */
    public static String formatPercent(String value) {
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(Double.parseDouble(value));
    }

    public static String formatPercent(float value) {
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(value);
    }

    /**
     * Parses text such as "12%" into its fraction, giving "0.12"; unparseable input returns "0".
     */
    public static String parsePercent(String strPercent) {
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        String result = "0";
        try {
            result = String.valueOf(numberFormat.parse(strPercent));
        } catch (Exception e) {
        }

        return result;
    }


    /**
     * Only moves a leading minus in front of the currency sign, so "-12.5" gives "-￥12.5"; the
     * digits are kept as given.
     */
    public static String formatSignedYuan(String value) {
        if (value == null || value.length() == 0) {
            return "￥0";
        }
        String flag = "￥";
        if (isNegative(value)) {
            flag = "-￥";
            value = value.substring(1);
        }
        return flag + value;
    }

    public static String formatSignedYuan(String value, boolean addPlusPrefix) {
        if (value == null || value.length() == 0) {
            return "￥0";
        }
        String flag = "￥";
        if (isNegative(value)) {
            flag = "-￥";
            value = value.substring(1);
        } else if (addPlusPrefix) {
            flag = "+￥";
        }

        return flag + value;
    }

    public static boolean isNegative(String value) {
        if (value != null && value.length() > 0) {
            return value.startsWith("-");
        }

        return false;
    }

    /**
     * Truncates rather than rounds, so "12.99" gives "12".
     */
    public static String stripDecimals(String value) {
        if (value == null) {
            return null;
        }
        if (value.contains(".")) {
            return value.split("\\.")[0];
        }
        return value;
    }
}
