/*
 * Shows one sheet of assets, liabilities, incomes, expenses or cash flow as rows grouped under
 * type headings, each with a swipe-out delete action. The sheet type, fixed at construction, picks
 * the source list, the amount field and which rows can swipe or be tapped; type 5 also colors
 * amounts by sign. onBindViewHolder decides each row's heading by comparing its type with the row
 * above, so grouping relies on rows of one type being adjacent. Taps and deletes go to the
 * OnSheetActionListener with the bound position and item id, and setData swaps the lists and
 * rebinds everything.
 */
package com.dranevan.assetandroid.common.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.financial.AssetBean;
import com.dranevan.assetandroid.bean.financial.IncomeBean;
import com.dranevan.assetandroid.common.ui.customview.SwipeMenuLayout;
import com.dranevan.assetandroid.util.NumberFormatUtil;

import java.util.ArrayList;
import java.util.Locale;

import javax.annotation.Nonnull;

public class SheetAdapter extends RecyclerView.Adapter<SheetAdapter.SheetHolder> {

    /**
     * True only when constructed with sheet type 5; it stops row taps from being wired, while the
     * swipe is disabled separately in onBindViewHolder.
     */
    private boolean cashFlowMode = false;
    // 1 asset, 2 liability, 3 income, 4 expense, 5 cash flow
    private int sheetType;
    private Context context;
    /**
     * These empty lists are replaced by the constructor arguments, so a null passed there is what
     * getItemCount sees and counts as zero rows.
     */
    private ArrayList<AssetBean> assets = new ArrayList<>();
    private ArrayList<IncomeBean> incomes = new ArrayList<>();
    private OnSheetActionListener actionListener;

    public SheetAdapter(Context context, int sheetType, ArrayList<AssetBean> assets, ArrayList<IncomeBean> incomes) {
        this.context = context;
        this.sheetType = sheetType;
        this.assets = assets;
        this.incomes = incomes;
        if (sheetType == 5) {
            cashFlowMode = true;
        }
    }

    @Nonnull
    @Override
    public SheetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_finanical_sheet, parent, false);
        return new SheetHolder(view);
    }

    @Override
    public void onBindViewHolder(final SheetHolder holder, final int i) {
        if (sheetType == 1 || sheetType == 2) {
            holder.swipeMenu.setIos(false);
            holder.swipeMenu.setLeftSwipe(true);
            // Rows of the 现金 asset type cannot be swiped and, further down, get no tap or delete
            // handlers; every other asset row can.
            if (TextUtils.equals("现金", assets.get(i).getAsset_type())) {
                holder.swipeMenu.setSwipeEnable(false);
            } else {
                holder.swipeMenu.setSwipeEnable(true);
            }
            // The first row always shows its type with no top line, a row whose type differs from
            // the row above shows its type under a long line, and a repeat keeps the label space
            // but hides it and draws a short line. For types A, A, B the rows get label A, then a
            // short line, then label B with a long line.
            if (i == 0) {
                //first line
                holder.typeLabel.setText(assets.get(i).getAsset_type());
                holder.typeLabel.setVisibility(View.VISIBLE);
                holder.topLineLong.setVisibility(View.GONE);
                holder.topLineShort.setVisibility(View.GONE);
            } else if (!TextUtils.equals((assets.get(i)).getAsset_type(), (assets.get(i - 1)).getAsset_type())) {
                //title line
                holder.typeLabel.setText(assets.get(i).getAsset_type());
                holder.typeLabel.setVisibility(View.VISIBLE);
                holder.topLineLong.setVisibility(View.VISIBLE);
                holder.topLineShort.setVisibility(View.GONE);
            } else {
                //short line
                holder.typeLabel.setVisibility(View.INVISIBLE);
                holder.topLineLong.setVisibility(View.GONE);
                holder.topLineShort.setVisibility(View.VISIBLE);
            }
            if (sheetType == 1) {
                // Only asset sheets show a unit price and share count, and only for the 股票 and
                // 理财产品 types; a share of 200 renders as ×200 next to the formatted price.
                if (TextUtils.equals("股票", assets.get(i).getAsset_type()) ||
                        TextUtils.equals("理财产品", assets.get(i).getAsset_type())) {
                    holder.priceLayout.setVisibility(View.VISIBLE);
                    holder.priceText.setText(NumberFormatUtil.formatYuan(assets.get(i).getUnit_price()));
                    // Locale.US keeps the share count in ASCII digits whatever the device locale.
                    holder.shareText.setText(String.format(Locale.US, "×%d", assets.get(i).getShare()));
                } else {
                    holder.priceLayout.setVisibility(View.GONE);
                }
            } else {
                holder.priceLayout.setVisibility(View.GONE);
            }

            holder.nameText.setText(assets.get(i).getName());
            // Type 1 shows the asset's total amount and type 2 its liability amount from the same
            // bean.
            String amount = "";
            if (sheetType == 1) {
                amount = assets.get(i).getTotal_amount();
            } else if (sheetType == 2) {
                amount = assets.get(i).getLiability_amount();
            }
            holder.totalText.setText(NumberFormatUtil.formatYuan(amount));
            // These listeners read assets.get(i) when clicked, using the list as it stands then
            // with the position of this bind; actionListener is not null-checked, so
            // setActionListener must come before any tap.
            if (!TextUtils.equals("现金", assets.get(i).getAsset_type())) {
                holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onDelete(i, assets.get(i).getId());
                    }
                });
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onItemClick(i, assets.get(i).getId(), assets.get(i).getAsset_type());
                    }
                });
            } else {
                // a recycled holder must not keep another row's listeners
                holder.deleteLayout.setOnClickListener(null);
                holder.itemLayout.setOnClickListener(null);
            }
        } else if (sheetType == 3 ||
                sheetType == 4 ||
                sheetType == 5) {
            holder.swipeMenu.setIos(false);
            holder.swipeMenu.setLeftSwipe(true);
            // Cash flow rows cannot be swiped; income and expense rows can.
            if (sheetType == 5) {
                holder.swipeMenu.setSwipeEnable(false);
            } else {
                holder.swipeMenu.setSwipeEnable(true);
            }
            if (i == 0) {
                //first line
                holder.typeLabel.setText(incomes.get(i).getType_name());
                holder.typeLabel.setVisibility(View.VISIBLE);
                holder.topLineLong.setVisibility(View.GONE);
                holder.topLineShort.setVisibility(View.GONE);

            } else if (!TextUtils.equals(incomes.get(i).getType_name(), incomes.get(i - 1).getType_name())) {
                //title line
                holder.typeLabel.setText((incomes).get(i).getType_name());
                holder.typeLabel.setVisibility(View.VISIBLE);
                holder.topLineLong.setVisibility(View.VISIBLE);
                holder.topLineShort.setVisibility(View.GONE);
            } else {
                //short line
                holder.typeLabel.setVisibility(View.INVISIBLE);
                holder.topLineLong.setVisibility(View.GONE);
                holder.topLineShort.setVisibility(View.VISIBLE);
            }
            holder.nameText.setText(incomes.get(i).getName());

            String amount = "";
            if (sheetType == 3) {
                amount = incomes.get(i).getIncome();
            } else if (sheetType == 4) {
                amount = incomes.get(i).getExpense();
            } else if (sheetType == 5) {
                amount = incomes.get(i).getCash_flow();
            }
            // Cash flow amounts are yellow when NumberFormatUtil.isNegative is false and red
            // otherwise; income and expense sheets use the default color.
            if (sheetType == 5) {
                if (!NumberFormatUtil.isNegative(amount)) {
                    holder.totalText.setTextColor(ContextCompat.getColor(context, R.color.text_yellow2));
                } else {
                    holder.totalText.setTextColor(ContextCompat.getColor(context, R.color.text_red2));
                }
            } else {
                holder.totalText.setTextColor(ContextCompat.getColor(context, R.color.colorDefault));
            }
            holder.totalText.setText(NumberFormatUtil.formatYuan(amount));
            // The delete handler is set for every income-side row, even for cash flow, whose swipe
            // is disabled above.
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onDelete(i, incomes.get(i).getId());
                }
            });
            // Row taps are wired only outside cash flow mode and report the income's type name as
            // the name argument.
            if (!cashFlowMode) {
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onItemClick(i, incomes.get(i).getId(), incomes.get(i).getType_name());
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // No footer here: the count is just the size of the list the type uses, or 0 when that
        // list is null or the type is outside 1 to 5.
        if (sheetType == 1 || sheetType == 2) {
            if (assets != null) {
                return assets.size();
            }
        } else if (sheetType == 3 || sheetType == 4 || sheetType == 5) {
            if (incomes != null) {
                return incomes.size();
            }
        }
        return 0;
    }

    /**
     * Replaces both lists and rebinds all rows; the sheet type and cash flow mode stay as
     * constructed.
     */
    public void setData(ArrayList<AssetBean> assets, ArrayList<IncomeBean> incomes) {
        this.assets = assets;
        this.incomes = incomes;
        notifyDataSetChanged();
    }

    public void setActionListener(OnSheetActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public class SheetHolder extends RecyclerView.ViewHolder {
        private TextView typeLabel;
        private TextView nameText;
        private TextView shareText;
        private TextView priceText;
        private TextView totalText;
        private SwipeMenuLayout swipeMenu;
        private LinearLayout priceLayout;
        private LinearLayout deleteLayout;
        private RelativeLayout itemLayout;
        private View topLineLong;
        private View topLineShort;

        public SheetHolder(View itemView) {
            super(itemView);
            typeLabel = itemView.findViewById(R.id.item_sheet_tv_type_name);
            nameText = itemView.findViewById(R.id.item_sheet_tv_spec_name);
            shareText = itemView.findViewById(R.id.item_sheet_tv_liability);
            priceText = itemView.findViewById(R.id.item_sheet_tv_price);
            totalText = itemView.findViewById(R.id.item_sheet_tv_total_amount);
            swipeMenu = itemView.findViewById(R.id.item_sheet_layout_all);
            priceLayout = itemView.findViewById(R.id.item_sheet_ll_price);
            deleteLayout = itemView.findViewById(R.id.item_sheet_ll_delete);
            itemLayout = itemView.findViewById(R.id.item_sheet_ll_item);
            topLineLong = itemView.findViewById(R.id.view_top_line_long);
            topLineShort = itemView.findViewById(R.id.view_top_line_short);
        }
    }

    /**
     * onItemClick receives the asset type or income type name as name; both methods get the
     * position from the bind that set the handler.
     */
    public interface OnSheetActionListener {
        void onItemClick(int position, String id, String name);

        void onDelete(int position, String id);
    }
}
