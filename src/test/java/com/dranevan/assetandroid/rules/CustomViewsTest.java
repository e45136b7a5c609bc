/*
 * Each test builds one custom view on the Robolectric activity, feeds it values and reads back
 * what it shows or measures: row texts and colours, the sweep and point a stub canvas records, a
 * text size after layout, or a measured size. Expected pixels come from the display density with
 * the same rounding, (int) (dp * density + 0.5f), so the asserts hold at any density.
 */
package com.dranevan.assetandroid.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.common.ui.customview.ASUnreadCountTextView;
import com.dranevan.assetandroid.common.ui.customview.CircleDotPercentBar;
import com.dranevan.assetandroid.common.ui.customview.FinancialSummaryView;
import com.dranevan.assetandroid.common.ui.customview.autofit.AutofitTextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** What the custom views compute: summary rows per statement type, the ring's arc and dot, the badge size, a name fitted to its width. */
public class CustomViewsTest extends AppTestBase {

    /**
     * JUnit builds a new test instance for each method, so each test gets a fresh, started
     * activity to serve as the views' context.
     */
    private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The statement type reaches the view only as the summaryType attribute, as if inflated from
     * XML, so the type is fixed at construction.
     */
    private FinancialSummaryView summary(int type) {
        return new FinancialSummaryView(a, Robolectric.buildAttributeSet().addAttribute(R.attr.summaryType, String.valueOf(type)).build());
    }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    @Test
    public void financialSummaryRowsPerType() {
        FinancialSummaryView balance = summary(1);
        // Type 1 shows the first amount in row 1 and the second in row 4, dropping decimals
        // without rounding: 5000.9 gives ￥5000. Row 2 stays hidden.
        balance.setAmounts("5000.9", "-200", null);
        assertEquals("￥5000", text(balance, R.id.view_financial_summary_tv_name1_value));
        assertEquals("-￥200", text(balance, R.id.view_financial_summary_tv_name4_value));
        assertEquals(View.GONE, balance.findViewById(R.id.view_financial_summary_tv_name2_value).getVisibility());

        FinancialSummaryView account = summary(2);
        // Type 2 puts the third amount in row 3, again cut to whole yuan and shown in red, and
        // hides row 4.
        account.setAmounts("1200.75", "300", "-50.5");
        assertEquals("-￥50", text(account, R.id.view_financial_summary_tv_name3_value));
        assertEquals(ContextCompat.getColor(a, R.color.text_red2),
                ((TextView) account.findViewById(R.id.view_financial_summary_tv_name3_value)).getCurrentTextColor());
        assertEquals(View.GONE, account.findViewById(R.id.view_financial_summary_tv_name4_value).getVisibility());

        FinancialSummaryView cash = summary(3);
        // Type 3 needs only the first amount, and row 1 shows it in yellow.
        cash.setAmounts("800", null, null);
        assertEquals("￥800", text(cash, R.id.view_financial_summary_tv_name1_value));
        assertEquals(ContextCompat.getColor(a, R.color.text_yellow2),
                ((TextView) cash.findViewById(R.id.view_financial_summary_tv_name1_value)).getCurrentTextColor());
    }

    @Test
    public void percentRingArcAndDot() {
        CircleDotPercentBar bar = new CircleDotPercentBar(a);
        // A 200 by 200 layout puts the centre at (100, 100). The stub canvas keeps only the last
        // sweep and point drawn and ignores circles.
        bar.layout(0, 0, 200, 200);
        float[] drawn = new float[3];
        Canvas canvas = new Canvas() {
            @Override public void drawCircle(float cx, float cy, float radius, Paint paint) { }
            @Override public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) { drawn[0] = sweep; }
            @Override public void drawPoint(float x, float y, Paint paint) { drawn[1] = x; drawn[2] = y; }
        };
        float density = a.getResources().getDisplayMetrics().density;
        // The expected dot radius is half the width less 1 dp and 10 dp, each rounded to pixels.
        // At density 1 that is 100 - 1 - 10 = 89.
        float dotRadius = 100 - (int) (density + 0.5f) - (int) (10 * density + 0.5f);
        bar.setPercentData(25);
        bar.draw(canvas);
        // At 25% the sweep is 90 degrees and the dot sits right of centre. At 50% the sweep is 180
        // degrees and the dot sits straight below, since y grows downward.
        assertEquals(90f, drawn[0], 0.01f);
        assertEquals(100 + dotRadius, drawn[1], 0.5f);
        assertEquals(100f, drawn[2], 0.5f);
        bar.setPercentData(50);
        bar.draw(canvas);
        assertEquals(180f, drawn[0], 0.01f);
        assertEquals(100f, drawn[1], 0.5f);
        assertEquals(100 + dotRadius, drawn[2], 0.5f);
    }

    @Test
    public void autofitTextShrinksANewTextInItsFixedWidth() {
        AutofitTextView name = new AutofitTextView(a);
        // The text must fit a fixed width of 48 px. Idling the main looper runs the pending
        // layout, so the size is read after fitting.
        a.setContentView(name, new ViewGroup.LayoutParams(48, ViewGroup.LayoutParams.WRAP_CONTENT));
        name.setText("Al");
        shadowOf(Looper.getMainLooper()).idle();
        float full = name.getTextSize();
        name.setText("a nickname much too long for the forty-eight pixels of a member's cell");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(name.getTextSize() < full);
    }

    @Test
    public void unreadBadgeGrowsWithItsText() {
        ASUnreadCountTextView badge = new ASUnreadCountTextView(a);
        float density = a.getResources().getDisplayMetrics().density;
        badge.setText("9");
        // Zero measure specs are UNSPECIFIED, so the badge picks its own size. One character gives
        // a 16 dp square, and three characters add 10 dp of width while the height stays 16 dp.
        badge.measure(0, 0);
        assertEquals((int) (16 * density + 0.5f), badge.getMeasuredWidth());
        badge.setText("999");
        badge.measure(0, 0);
        assertEquals((int) (16 * density + 0.5f) + (int) (10 * density + 0.5f), badge.getMeasuredWidth());
        assertEquals((int) (16 * density + 0.5f), badge.getMeasuredHeight());
    }
}
