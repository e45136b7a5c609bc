/*
 * Each test installs a single filter on a real EditText and feeds it keystrokes through type. The
 * filter therefore judges one character at a time against the text already there, and setText and
 * replace pass through the same filter.
 */
package com.dranevan.assetandroid.rules;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.common.ui.others.AmountInputFilter;
import com.dranevan.assetandroid.common.ui.others.PercentInputFilter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The money and percent fields of the statement editors, typed into key by key. */
public class InputFilterTest extends AppTestBase {

    private static EditText field(InputFilter filter) {
        EditText e = new EditText(RuntimeEnvironment.getApplication());
        e.setFilters(new InputFilter[]{filter});
        return e;
    }

    /** Types each key at the cursor, which the editor keeps before a trailing %. */
    private static String type(EditText e, String keys) {
        for (char c : keys.toCharArray()) {
            String s = e.getText().toString();
            // Inserting before a trailing % keeps the digits ahead of the sign that the percent
            // filter adds.
            e.getText().insert(s.endsWith("%") ? s.length() - 1 : s.length(), String.valueOf(c));
        }
        return e.getText().toString();
    }

    @Test
    public void amount() {
        EditText e = field(new AmountInputFilter());
        // Dots and letters are refused on empty text, and the first digit accepted adds the ￥
        // prefix. A digit after a lone leading 0 is refused, a second dot is dropped, and only two
        // decimals are kept, so .1.23 leaves ￥0.12.
        assertEquals("", type(e, ".a"));
        assertEquals("￥0", type(e, "05"));
        assertEquals("￥0.12", type(e, ".1.23"));
        e.setText("");
        // The eleventh digit would take the value past 2147483647, the int maximum, so it is
        // refused.
        assertEquals("￥2147483647", type(e, "21474836470"));
        e.setText("12.5");
        assertEquals("￥12.5", e.getText().toString());
    }

    @Test
    public void amountTypedOverASelectionReplacesIt() {
        EditText e = field(new AmountInputFilter());
        assertEquals("￥12", type(e, "12"));
        // Replacing only the digits keeps the prefix, and replacing the prefix and digit together
        // brings the prefix back.
        e.getText().replace(1, 3, "5");
        assertEquals("￥5", e.getText().toString());
        e.getText().replace(0, 2, "7");
        assertEquals("￥7", e.getText().toString());
    }

    @Test
    public void percent() {
        EditText e = field(new PercentInputFilter(true));
        assertEquals("", type(e, ".x"));
        assertEquals("5%", type(e, "5"));
        // With true, a third digit that would make 501 is refused, while with false it is kept. A
        // leading 0 also blocks any further digit.
        assertEquals("50%", type(e, "0"));
        assertEquals("50%", type(e, "1"));
        assertEquals("50.5%", type(e, ".5."));
        e.setText("");
        assertEquals("0%", type(e, "0"));
        assertEquals("0%", type(e, "7"));

        e = field(new PercentInputFilter(false));
        assertEquals("501%", type(e, "501"));
    }

    @Test
    public void aPercentSignAloneOrAKeyAfterItIsRefused() {
        EditText e = field(new PercentInputFilter(true));
        assertEquals("", type(e, "%"));
        assertEquals("5%", type(e, "5"));
        // append adds after the %, where the filter refuses any key.
        e.getText().append("0");
        assertEquals("5%", e.getText().toString());
    }
}
