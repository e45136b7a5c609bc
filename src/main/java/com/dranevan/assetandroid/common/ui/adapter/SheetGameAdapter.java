/*
 * Renders a game report as rows of category, item name and amount, in a format chosen by a sheet
 * type fixed at construction. For type 6 the rows form a flat list of names with signed, coloured
 * amounts. Other types group consecutive rows by category, drawing the label and a long divider at
 * each group start and a short divider inside a group. Types 5 and 6 colour amounts by sign, and
 * all other types show plain amounts.
 */
package com.dranevan.assetandroid.common.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.game.EasySheetBean;
import com.dranevan.assetandroid.util.NumberFormatUtil;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * 游戏报表适配器
 */
public class SheetGameAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Fixed for the adapter's lifetime, so a recycled holder never switches between the type 6
     * layout and the grouped one. This is why views hidden or recoloured only in one branch are
     * never restored.
     */
    private int sheetType;
    private ArrayList<EasySheetBean> sheets = new ArrayList<>();

    public SheetGameAdapter(Context context, int sheetType) {
        this.context = context;
        this.sheetType = sheetType;
    }

    @Override
    public int getItemCount() {
        // A null list set through setSheets shows no rows instead of failing.
        return sheets == null ? 0 : sheets.size();
    }

    @Nonnull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSheetViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSheetViewHolder((SheetViewHolder) holder, position);
    }

    @Nonnull
    public SheetViewHolder createSheetViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_finanical_sheet_game, parent, false);
        return new SheetViewHolder(view);
    }

    public void bindSheetViewHolder(SheetViewHolder holder, final int position) {
        // Type 6 has no category header: the first row has no divider, and each later row has a
        // long divider above it.
        if (sheetType == 6) {
            if (position == 0) {
                holder.longLineView.setVisibility(View.GONE);
                holder.shortLineView.setVisibility(View.GONE);
            } else {
                holder.longLineView.setVisibility(View.VISIBLE);
                holder.shortLineView.setVisibility(View.GONE);
            }
        } else {
            if (position == 0) {
                holder.typeNameView.setVisibility(View.VISIBLE);

                holder.longLineView.setVisibility(View.GONE);
                holder.shortLineView.setVisibility(View.GONE);
            } else {
                // A row starts a new group when its category differs from the row above. Grouping
                // only works if rows with the same category are next to each other in the list.
                if (!TextUtils.equals(sheets.get(position).getCategory(), sheets.get(position - 1).getCategory())) {
                    holder.typeNameView.setVisibility(View.VISIBLE);

                    holder.longLineView.setVisibility(View.VISIBLE);
                    holder.shortLineView.setVisibility(View.GONE);
                } else {
                    // INVISIBLE rather than GONE keeps the label's space, so names and amounts
                    // stay aligned with the group's first row.
                    holder.typeNameView.setVisibility(View.INVISIBLE);

                    holder.longLineView.setVisibility(View.GONE);
                    holder.shortLineView.setVisibility(View.VISIBLE);
                }
            }
        }

        // In type 6 the item name goes in the category label's place and the separate name view is
        // hidden.
        if (sheetType == 6) {
            holder.typeNameView.setText(sheets.get(position).getName());
            holder.typeNameView.setTextColor(ContextCompat.getColor(context, R.color.colorDefault));
            holder.specNameView.setVisibility(View.GONE);
        } else {
            holder.typeNameView.setText(sheets.get(position).getCategory());
            holder.specNameView.setText(sheets.get(position).getName());
        }
        // For example, a negative value in type 5 or 6 is drawn in red, while zero or a positive
        // value is drawn in green.
        if (sheetType == 5 || sheetType == 6) {
            holder.totalAmountView.setText(NumberFormatUtil.formatSignedCompactYuan(sheets.get(position).getValue(), true));
            if (NumberFormatUtil.isNegative(sheets.get(position).getValue())) {
                holder.totalAmountView.setTextColor(ContextCompat.getColor(context, R.color.text_red5));
            } else {
                holder.totalAmountView.setTextColor(ContextCompat.getColor(context, R.color.color_green));
            }
        } else {
            holder.totalAmountView.setText(NumberFormatUtil.formatCompactYuan(sheets.get(position).getValue()));
            holder.totalAmountView.setTextColor(ContextCompat.getColor(context, R.color.colorDefault));
        }
    }

    public void setSheets(ArrayList<EasySheetBean> sheets) {
        // Keeps the caller's list itself and redraws everything.
        this.sheets = sheets;
        notifyDataSetChanged();
    }

    public class SheetViewHolder extends RecyclerView.ViewHolder {
        private TextView typeNameView;
        private TextView specNameView;
        private TextView totalAmountView;
        private View longLineView;
        private View shortLineView;

        public SheetViewHolder(View itemView) {
            super(itemView);

            typeNameView = (TextView) itemView.findViewById(R.id.item_sheet_game_tv_type_name);
            specNameView = (TextView) itemView.findViewById(R.id.item_sheet_game_tv_spec_name);
            totalAmountView = (TextView) itemView.findViewById(R.id.item_sheet_game_tv_total_amount);
            longLineView = itemView.findViewById(R.id.view_top_line_long);
            shortLineView = itemView.findViewById(R.id.view_top_line_short);
        }
    }
}
