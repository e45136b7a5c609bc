/*
 * Shows cash-flow entries as swipeable rows, each with a name, an amount formatted and coloured by
 * its sign, and a delete button revealed by swiping. The adapter works on the caller's list
 * directly, and addItem and removeItem change that list and then redraw every row. Pressing delete
 * only reports the position and entry id through OnDeleteListener. Nothing leaves the list until
 * removeItem is called, and setOnDeleteListener has to run before any delete is pressed.
 */
package com.dranevan.assetandroid.common.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.financial.CashData;
import com.dranevan.assetandroid.common.ui.customview.SwipeMenuLayout;
import com.dranevan.assetandroid.util.NumberFormatUtil;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public class CashFlowAdapter extends RecyclerView.Adapter<CashFlowAdapter.CashFlowViewHolder> {
    /**
     * The caller's list, used as is and not copied. getItemCount accepts null, but addItem and
     * removeItem need a non-null list.
     */
    private ArrayList<CashData> items;
    private Context context;
    private OnDeleteListener listener;

    public CashFlowAdapter(ArrayList<CashData> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    @Nonnull
    public CashFlowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cash_flow, parent, false);
        return new CashFlowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CashFlowViewHolder viewHolder, final int position) {

        // The swipe settings are reapplied on every bind because holders are recycled from row to
        // row.
        viewHolder.swipeLayout.setIos(false);
        viewHolder.swipeLayout.setLeftSwipe(true);
        viewHolder.swipeLayout.setSwipeEnable(true);

        viewHolder.nameView.setText(items.get(position).getName());
        String amount = items.get(position).getAmount();
        viewHolder.amountView.setText(NumberFormatUtil.formatYuan(amount));

        // The sign picks the colour: an amount that NumberFormatUtil reports as negative uses the
        // red colour resource, and any other amount uses the yellow one.
        if (NumberFormatUtil.isNegative(amount)) {
            //支出现金流
            viewHolder.amountView.setTextColor(ContextCompat.getColor(context, R.color.text_red2));
        } else {
            //收入现金流
            viewHolder.amountView.setTextColor(ContextCompat.getColor(context, R.color.text_yellow2));
        }

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound and looks up the entry id
                // again at click time.
                listener.onDelete(position, items.get(position).getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class CashFlowViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView amountView;
        private SwipeMenuLayout swipeLayout;
        private LinearLayout deleteButton;

        public CashFlowViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.item_cash_flow_tv_name);
            amountView = itemView.findViewById(R.id.item_cash_flow_tv_amount);

            swipeLayout = itemView.findViewById(R.id.item_cash_flow_layout_all);
            deleteButton = itemView.findViewById(R.id.item_cash_flow_ll_delete);
        }
    }

    public void removeItem(int position) {
        this.items.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(CashData cashData) {
        // Inserting at index 0 puts the new entry in the first row, above the existing ones.
        this.items.add(0, cashData);
        notifyDataSetChanged();
    }

    // 点击事件
    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnDeleteListener {
        void onDelete(int position, String id);
    }
}
