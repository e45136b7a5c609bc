/*
 * Calls the static formatters with sample strings and checks the exact text. That covers the sign,
 * the ￥ prefix, decimals, the 万 form, and the fallbacks for null, empty and non-numeric input.
 */
package com.dranevan.assetandroid.rules;

import static org.junit.Assert.assertEquals;

import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.util.NumberFormatUtil;

import org.junit.Test;

/** Money and percent texts of the statements, wallet and reports. */
public class NumberFormatUtilTest extends AppTestBase {

    @Test
    public void yuan() {
        assertEquals("￥12.50", NumberFormatUtil.formatYuan("12.5"));
        // formatYuanInteger rounds 12.6 up to 13, unlike stripDecimals below, which cuts 12.99 to
        // 12.
        assertEquals("￥13", NumberFormatUtil.formatYuanInteger("12.6"));
        assertEquals("0.100", NumberFormatUtil.formatThreeDecimals("0.1"));
        assertEquals("￥9999", NumberFormatUtil.formatCompactYuan("9999"));
        // 9999 stays in yuan, while 123456 and 25000 are shown in units of 10000 with two
        // decimals: 123456 becomes 12.3456, printed as 12.35万.
        assertEquals("￥12.35万", NumberFormatUtil.formatCompactYuan("123456"));

        // The + appears only when the flag is true. A minus is kept either way, and null gives ￥0.
        assertEquals("+￥500", NumberFormatUtil.formatSignedCompactYuan("500", true));
        assertEquals("+￥2.50万", NumberFormatUtil.formatSignedCompactYuan("25000", true));
        assertEquals("￥2.50万", NumberFormatUtil.formatSignedCompactYuan("25000", false));
        assertEquals("-￥500", NumberFormatUtil.formatSignedCompactYuan("-500", true));
        assertEquals("-￥2.50万", NumberFormatUtil.formatSignedCompactYuan("-25000", true));
        assertEquals("￥0", NumberFormatUtil.formatSignedCompactYuan(null, true));

        // formatSignedYuan keeps the decimals as given, and an empty string gives ￥0.
        assertEquals("-￥12.5", NumberFormatUtil.formatSignedYuan("-12.5"));
        assertEquals("￥12.5", NumberFormatUtil.formatSignedYuan("12.5"));
        assertEquals("+￥12.5", NumberFormatUtil.formatSignedYuan("12.5", true));
        assertEquals("-￥3", NumberFormatUtil.formatSignedYuan("-3", true));
        assertEquals("￥0", NumberFormatUtil.formatSignedYuan("", true));
        assertEquals("12", NumberFormatUtil.stripDecimals("12.99"));
        assertEquals("-7", NumberFormatUtil.stripDecimals("-7"));
    }

    @Test
    public void percent() {
        assertEquals("12.34%", NumberFormatUtil.formatPercent("0.1234"));
        // The float form gives 75% for 0.75f, with no decimals. parsePercent turns 12.5% back into
        // the fraction 0.125 and falls back to 0 for text that is not a number.
        assertEquals("75%", NumberFormatUtil.formatPercent(0.75f));
        assertEquals("0.125", NumberFormatUtil.parsePercent("12.5%"));
        assertEquals("0", NumberFormatUtil.parsePercent("abc"));
    }
}
