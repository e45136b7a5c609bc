/*
 * Binds each financial statement field to a title and an editable or tappable value box. Edits go
 * straight back into the shared field objects through text watchers. Every bind first strips the
 * watchers and input filters left on a recycled holder. It then sets up money or percent input
 * rules, fills in the text formatted for display or for editing, and finally adds the watcher that
 * saves changes. Fields that cannot be edited instead pass taps to a listener along with the whole
 * field list.
 */
package com.dranevan.assetandroid.common.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.financial.StatementEditViewType;
import com.dranevan.assetandroid.common.ui.others.AmountInputFilter;
import com.dranevan.assetandroid.common.ui.others.PercentInputFilter;
import com.dranevan.assetandroid.util.NumberFormatUtil;

import java.util.ArrayList;

/**
 * 财务报表录入适配器
 */
public class StatementEditAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<StatementEditViewType> items;
    /**
     * Changing it does not redraw by itself; it must be set before rows are bound or followed by a
     * refresh.
     */
    private boolean displayMode = false; // 是否处于显示模式
    private OnStatementClickListener listener;

    public StatementEditAdapter(Context context, ArrayList<StatementEditViewType> items) {
        this.context = context;
        // The caller's list is kept as is, and text edits are saved into its elements.
        this.items = items;
    }

    public void setDisplayMode(boolean displayMode) {
        this.displayMode = displayMode;
    }

    public void setOnStatementClickListener(OnStatementClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEditViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEditViewHolder((EditViewHolder) holder, position);
    }

    public EditViewHolder createEditViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_financial_add_data, parent, false);
        return new EditViewHolder(view);
    }

    public void bindEditViewHolder(EditViewHolder holder, int position) {
        final StatementEditViewType type = items.get(position);
        holder.titleView.setText(type.getTitle());
        // Holders are recycled, so watchers from an earlier bind would otherwise keep saving edits
        // into the previous row's field.
        for (TextWatcher watcher : holder.watchers) {
            holder.valueView.removeTextChangedListener(watcher);
        }
        holder.watchers.clear();
        // Restores the filters the layout came with, so a row does not inherit a money or percent
        // filter from the holder's earlier use.
        holder.valueView.setFilters(holder.defaultFilters);

        // Editable fields take focus for typing; the others only react to clicks, which are
        // handled further down.
        holder.valueView.setClickable(!type.isEditable());
        holder.valueView.setFocusable(type.isEditable());
        holder.valueView.setFocusableInTouchMode(type.isEditable());
        holder.valueView.setHint(type.getHint());
        holder.valueView.setInputType(type.getInputType());

        if (type.isEditable() && type.isMoney()) {
            AmountInputFilter filter = new AmountInputFilter();
            holder.valueView.setFilters(new InputFilter[]{filter});
            holder.valueView.setKeyListener(DigitsKeyListener.getInstance("0123456789.\uffe5"));
        }

        // The two percent-valued titles replace any earlier filter with a percent filter and also
        // allow a '%' key.
        if (type.isEditable() &&
                (TextUtils.equals(type.getTitle(), "年收益率") || TextUtils.equals(type.getTitle(), "持股比例") )
                ) {
            PercentInputFilter filter = new PercentInputFilter(false);
            holder.valueView.setFilters(new InputFilter[]{filter});
            holder.valueView.setKeyListener(DigitsKeyListener.getInstance("0123456789.%"));

            holder.valueView.addTextChangedListener(holder.track(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String temp = s.toString();
                    // For example, "12%" has length 3, so the cursor is placed at index 2, just
                    // before the '%'.
                    if (temp.contains("%")) {
                        // 光标保持在末尾的%之前
                        holder.valueView.setSelection(temp.length() - 1);
                    }
                }
            }));
        }


        // Display mode formats money values with formatYuan and shows other content unchanged;
        // empty content clears the box so recycled text does not remain.
        if (displayMode) {
            if (type.getContent() == null || type.getContent().length() == 0) {
                holder.valueView.setText("");
            } else {
                holder.valueView.setTextColor(context.getColor(R.color.colorDefault));
                if (type.isMoney()) {
                    String originalValue = type.getContent();
                    String formattedValue = NumberFormatUtil.formatYuan(originalValue);
                    holder.valueView.setText(formattedValue);
                } else {
                    holder.valueView.setText(type.getContent());
                }
            }
        } else {
            if (type.getContent() == null || type.getContent().length() == 0) {
                holder.valueView.setText("");
            } else {
                // When editing, commas are removed from percent values so the percent filter sees
                // a plain number.
                if( TextUtils.equals(type.getTitle(), "年收益率") ||  TextUtils.equals(type.getTitle(), "持股比例")) {
                    String originalValue = type.getContent().replaceAll(",", "");
                    holder.valueView.setText(originalValue);
                } else {
                    holder.valueView.setText(type.getContent());
                }
            }
        }

        // This watcher is added only after setText, so filling in text while binding does not
        // write formatted display text back into the field.
        holder.valueView.addTextChangedListener(holder.track(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                if (value.contains("\uffe5")) {
                    value = value.substring(1);
                }
                type.setContent(value);
            }
        }));

        // The listener is called here without a check, so setOnStatementClickListener must be
        // called before a non-editable row can be tapped.
        if (!type.isEditable()) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStatementClick(type.getTitle(), items);
                }
            });

            holder.valueView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        listener.onStatementClick(type.getTitle(), items);
                    }
                    // Returning false lets the touch continue to the view's normal handling after
                    // the listener has been told.
                    return false;
                }
            });
        } else {
            // Clears the click handlers a recycled holder may still carry from a non-editable row.
            holder.container.setOnClickListener(null);
            holder.valueView.setOnTouchListener(null);
        }
    }

    public class EditViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private EditText valueView;
        private RelativeLayout container;
        /**
         * Every watcher this adapter adds is kept here, so the next bind can remove exactly those.
         */
        private ArrayList<TextWatcher> watchers = new ArrayList<>();
        private InputFilter[] defaultFilters;

        public EditViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.item_financial_data_tv_name);
            valueView = (EditText) itemView.findViewById(R.id.item_financial_data_et_text);
            container = (RelativeLayout) itemView.findViewById(R.id.item_financial_data_rl_item);
            // Taken once at construction, before any bind changes the filters.
            defaultFilters = valueView.getFilters();
        }

        /**
         * Records the watcher and hands it back, so it can be passed straight into
         * addTextChangedListener.
         */
        private TextWatcher track(TextWatcher watcher) {
            watchers.add(watcher);
            return watcher;
        }
    }

    public interface OnStatementClickListener {
        void onStatementClick(String typeCode, ArrayList<StatementEditViewType> dataList);
    }
}
