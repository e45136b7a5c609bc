/*
 * Checks that the bills adapter turns records into rows: a day header, income and expense rows,
 * then a footer. Each position is bound outside any RecyclerView by creating and binding a holder
 * by hand on a bare FrameLayout parent. Row kinds come from the record data: the header record is
 * built directly, and the two transfer rows are parsed from server-style JSON.
 */
package com.dranevan.assetandroid.rules;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranevan.assetandroid.AppTestBase;
import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.Record;
import com.dranevan.assetandroid.common.ui.adapter.PaymentsRecordAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The bills list: a day header, income and expense rows from the beans, and the load-more footer. */
public class PaymentsRecordAdapterTest extends AppTestBase {

    @Test
    public void rowsFromRecords() {
        // A Robolectric activity supplies a themed context, so the adapter can inflate its layouts
        // and resolve colors.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<Record> records = new ArrayList<>();
        Record day = new Record(2, "2020-05-17");
        day.setAmount("12.50");
        records.add(day);
        // The rows are parsed with fastjson so the fields arrive under their server names (typ,
        // transfer_id). The test expects the typ 1 row shown as "+12.50" in yellow and the typ 2
        // row as "-3.00".
        records.addAll(JSON.parseArray("[{\"title\":\"收款\",\"typ\":1,\"amount\":\"12.50\",\"isSys\":true,\"transfer_id\":\"t1\"},"
                + "{\"title\":\"转账\",\"typ\":2,\"amount\":\"3.00\",\"transfer_id\":\"t2\"}]", Record.class));
        PaymentsRecordAdapter adapter = new PaymentsRecordAdapter(a, records);
        String[] clicked = new String[1];
        // A one-element array lets the lambda record the clicked transfer id.
        adapter.setListener(id -> clicked[0] = id);
        adapter.setMode(3);
        // Four items are expected: the three records plus the footer, which with mode 3 shows the
        // loaded text and hides the spinner.
        assertEquals(4, adapter.getItemCount());

        View header = bind(adapter, a, 0);
        assertEquals("2020-05-17", text(header, R.id.item_bill_month));
        assertEquals("12.50", text(header, R.id.item_bill_total_v));
        View in = bind(adapter, a, 1);
        assertEquals("+12.50", text(in, R.id.item_bill_amount));
        assertEquals(ContextCompat.getColor(a, R.color.colorYellow), ((TextView) in.findViewById(R.id.item_bill_amount)).getCurrentTextColor());
        View out = bind(adapter, a, 2);
        assertEquals("-3.00", text(out, R.id.item_bill_amount));
        out.findViewById(R.id.item_bill_layout).performClick();
        assertEquals("t2", clicked[0]);
        View foot = bind(adapter, a, 3);
        assertEquals(View.GONE, foot.findViewById(R.id.item_bill_pb_loading).getVisibility());
        assertEquals(View.VISIBLE, foot.findViewById(R.id.item_bill_tv_loaded).getVisibility());
    }

    /**
     * Asks the adapter for the view type at the position first, so the holder gets the layout that
     * position binds into.
     */
    private static View bind(PaymentsRecordAdapter adapter, Activity a, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(a), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }
}
