/*
 * Shows one financial sheet as rows of a name and an amount, taking the asset or income list and
 * the amount field by the sheet type fixed at construction. getItemCount adds one trailing row
 * past the data, and onBindViewHolder turns that last row into an empty-state row with the name,
 * amount and divider hidden. setData swaps both lists and rebinds every row.
 */
package com.dranevan.assetandroid.common.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.financial.AssetBean;
import com.dranevan.assetandroid.bean.financial.IncomeBean;
import com.dranevan.assetandroid.util.NumberFormatUtil;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public class GameSheetAdapter extends RecyclerView.Adapter<GameSheetAdapter.GameHolder> {
    // 1 asset, 2 liability, 3 income, 4 expense
    private int sheetType;
    /**
     * Types 1 and 2 read rows from assets and types 3 and 4 from incomes; a null list counts as
     * empty both in getItemCount and in the empty-state check.
     */
    private ArrayList<AssetBean> assets;
    private ArrayList<IncomeBean> incomes;

    public GameSheetAdapter(int sheetType, ArrayList<AssetBean> assets, ArrayList<IncomeBean> incomes) {
        this.sheetType = sheetType;
        this.assets = assets;
        this.incomes = incomes;
    }

    @Nonnull
    @Override
    public GameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sheet_game, parent, false);
        GameHolder holder = new GameHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(GameHolder holder, int position) {
        // The last position is always the extra trailing row: with sheet type 3 and two incomes
        // the count is 3, so positions 0 and 1 bind incomes and position 2 lands here.
        if (getItemCount() - 1 == position) {
            // The empty hint depends on both lists together, so it shows only when assets and
            // incomes are both null or empty, whatever the sheet type.
            if ((assets == null || assets.size() == 0) &&
                    (incomes == null || incomes.size() == 0)) {
                holder.noDataText.setVisibility(View.VISIBLE);
            } else {
                holder.noDataText.setVisibility(View.GONE);
            }
            holder.nameText.setVisibility(View.GONE);
            holder.amountText.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
            return;
        } else {
            // Visibility is reset on every data row because a recycled holder may last have served
            // as the trailing row with these views hidden.
            holder.noDataText.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.amountText.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.VISIBLE);
        }
        // Only type 1 uses the compact format for its total; liability, income and expense amounts
        // use the integer format.
        if (sheetType == 1) {
            holder.nameText.setText(assets.get(position).getName());
            holder.amountText.setText(NumberFormatUtil.formatCompactYuan(assets.get(position).getTotal_amount()));
        } else if (sheetType == 2) {
            holder.nameText.setText(assets.get(position).getName());
            holder.amountText.setText(NumberFormatUtil.formatYuanInteger(assets.get(position).getLiability_amount()));
        } else if (sheetType == 3) {
            holder.nameText.setText(incomes.get(position).getName());
            holder.amountText.setText(NumberFormatUtil.formatYuanInteger(incomes.get(position).getIncome()));
        } else if (sheetType == 4) {
            holder.nameText.setText(incomes.get(position).getName());
            holder.amountText.setText(NumberFormatUtil.formatYuanInteger(incomes.get(position).getExpense()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (sheetType == 1 || sheetType == 2) {
            if (assets != null) {
                count = assets.size();
            }
        } else if (sheetType == 3 || sheetType == 4) {
            if (incomes != null) {
                count = incomes.size();
            }
        }
        // One is added for the trailing row, so an empty or null list still yields one row, and a
        // type outside 1 to 4 yields only that row.
        return count + 1;
    }

    /**
     * Both lists are replaced, even the one the current type ignores, and notifyDataSetChanged
     * rebinds all rows including the trailing one, whose empty hint depends on both.
     */
    public void setData(ArrayList<AssetBean> assets, ArrayList<IncomeBean> incomes) {
        this.assets = assets;
        this.incomes = incomes;
        notifyDataSetChanged();
    }

    public class GameHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView amountText;
        private TextView noDataText;
        private View lineView;

        public GameHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_sheet_game_tv_name);
            amountText = itemView.findViewById(R.id.item_sheet_game_tv_amount);
            noDataText = itemView.findViewById(R.id.item_sheet_game_tv_no_data);
            lineView = itemView.findViewById(R.id.item_sheet_game_view_line);
        }
    }
}
