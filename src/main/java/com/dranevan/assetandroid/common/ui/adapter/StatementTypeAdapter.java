/*
 * Shows statement types as a single-selection row of tags, with an optional trailing "+" cell. The
 * selected position is stored in the adapter. A click moves the highlight, redraws only the old
 * and new cells, and then tells the listener either which type was chosen or that "+" was pressed.
 */
package com.dranevan.assetandroid.common.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.financial.StatementsType;

import java.util.ArrayList;

/**
 * 财务报表类型适配器
 */
public class StatementTypeAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<StatementsType> types;
    private boolean showAddButton = false;
    /**
     * Starts at 0, so the first tag is highlighted until the user taps another.
     */
    private int selectedIndex = 0;
    private OnTypeSelectedListener listener;

    public StatementTypeAdapter(Context context, ArrayList<StatementsType> types) {
        this.context = context;
        this.types = types;
    }

    /**
     * Changing it does not redraw by itself; call it before the list is shown or refresh
     * afterwards.
     */
    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    @Override
    public int getItemCount() {
        if (showAddButton) {
            // The "+" cell is added only when at least one type exists; an empty or null list
            // shows nothing.
            return (types == null || types.size() == 0) ? 0 : types.size() + 1;
        } else {
            return types == null ? 0 : types.size();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTypeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTypeViewHolder((TypeViewHolder) holder, position);
    }

    public TypeViewHolder createTypeViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_financial_type, parent, false);
        return new TypeViewHolder(view);
    }

    public void bindTypeViewHolder(TypeViewHolder holder, final int position) {
        // The last position is the "+" cell only while showAddButton is set; it has no entry in
        // types.
        if (showAddButton && position == getItemCount() - 1) {
            holder.nameView.setText("+");
        } else {
            holder.nameView.setText(types.get(position).getName());
        }
        if (selectedIndex == position) {
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.nameView.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_border_tag_blue));
        } else {
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.colorDefault));
            holder.nameView.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_border_tag));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果是已选状态, 则不执行操作
                if (position == selectedIndex) {
                    return;
                }

                // The "+" cell also becomes the selected one, so it is highlighted as well. Both
                // the old and the new position are redrawn so that just one tag appears selected.
                int oldIndex = selectedIndex;
                selectedIndex = position;
                notifyItemChanged(oldIndex);
                notifyItemChanged(position);

                if (listener != null) {
                    // This check repeats the one made while binding, because the position was
                    // captured then.
                    if (showAddButton && position == getItemCount() - 1) {
                        listener.onAddClick();
                    } else {
                        listener.onTypeSelected(types.get(position).getName(), types.get(position).getCode());
                    }
                }
            }
        });
    }

    /**
     * Only moves the index back to 0; the caller must refresh for the highlight to change.
     */
    public void resetSelection() {
        this.selectedIndex = 0;
    }

    public void setOnTypeSelectedListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public TypeViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.item_type_tv);
        }
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(String name, String code);
        void onAddClick();
    }
}
