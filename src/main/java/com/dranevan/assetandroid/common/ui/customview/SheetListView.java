/*
 * Shows one statement sheet: a header with a type label and a total, column titles, a RecyclerView
 * of entries through SheetAdapter, and an add icon. The sheet type (1 to 5) chooses the header
 * texts in applyType and, in setAmount, the colour of the total; types 1 and 2 use the asset list,
 * 3 to 5 the income list. Only the four-argument constructor taking a type and lists inflates the
 * layout and binds views. Item callbacks from the adapter and add-icon clicks are forwarded to a
 * single SheetActionListener, tagged with the sheet type.
 */
package com.dranevan.assetandroid.common.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.financial.AssetBean;
import com.dranevan.assetandroid.bean.financial.IncomeBean;
import com.dranevan.assetandroid.common.ui.adapter.SheetAdapter;
import com.dranevan.assetandroid.util.DisplayUtil;
import com.dranevan.assetandroid.util.NumberFormatUtil;

import java.util.ArrayList;

public class SheetListView extends ConstraintLayout {
    /**
     * Ranges 1 to 5; it picks the labels entry at index sheetType - 1 and the header layout.
     */
    private int                     sheetType;

    private TextView            hintView;
    private TextView            amountView;
    private ImageView           addDataIcon;
    private TextView            addDataLabel;
    private TextView            nameView;
    private TextView            priceView;
    private TextView            totalView;

    private RecyclerView        recyclerView;
    private SheetAdapter        adapter;
    private ArrayList<AssetBean>        assetList;
    private ArrayList<IncomeBean>       incomeList;

    private SheetActionListener listener;
    private final String[] labels = new String[] {
            "资产:", "负债:", "收入:", "支出:","现金流:"
    };

    /**
     * Every callback carries the sheet type so one listener can serve several sheets.
     */
    public interface SheetActionListener {
        void onAddClick(int type);
        void onItemNameChanged(int type, int index, String value);
        void onItemValueChanged(int type, int index, String value, String content);
    }

    public void setViewOnClickListener(SheetActionListener l) {
        this.listener = l;
    }

    public SheetListView(Context context) {
        this(context, null, 0);
    }

    /**
     * Chains through the three-argument constructor with null attributes, reaching super with
     * sheetType as defStyleAttr and creating empty lists, before any view setup here.
     */
    public SheetListView(final Context context, int sheetType, ArrayList<AssetBean> asset, ArrayList<IncomeBean> income) {
        this(context, null, sheetType);

        this.sheetType = sheetType;
        // Replaces only the list that matches the type; the other keeps the empty list from the
        // base constructor.
        switch (this.sheetType) {
            case 1:
            case 2:
                this.assetList = asset;
                break;
            case 3:
            case 4:
            case 5:
                this.incomeList = income;
                break;
        }

        // Only this constructor inflates and binds views, so setAmount needs a sheet built through
        // it.
        inflate(getContext(), R.layout.viewpage_sheet, this);

        hintView = findViewById(R.id.view_page_sheet_tv_hint);
        amountView = findViewById(R.id.view_page_sheet_tv_amount);
        addDataIcon = findViewById(R.id.view_page_sheet_iv_add_data);
        addDataLabel = findViewById(R.id.view_page_sheet_tv_add_data);
        nameView = findViewById(R.id.view_page_sheet_tv_name);
        priceView = findViewById(R.id.view_page_sheet_tv_price);
        totalView = findViewById(R.id.view_page_sheet_tv_total);

        recyclerView = findViewById(R.id.view_page_sheet_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter is handed the asset and income arguments directly, not the fields chosen
        // above.
        adapter = new SheetAdapter(getContext(), this.sheetType, asset, income);
        adapter.setActionListener(new SheetAdapter.OnSheetActionListener() {
            @Override
            public void onItemClick(int pos, String value, String content) {
                listener.onItemValueChanged(sheetType, pos, value, content);
            }

            @Override
            public void onDelete(int pos, String value) {
                listener.onItemNameChanged(sheetType, pos, value);
            }
        });
        recyclerView.setAdapter(adapter);

        addDataIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set are ignored.
                if (listener != null) {
                    listener.onAddClick(sheetType);
                }

            }
        });

        // Runs last because it writes to the views found above.
        applyType(this.sheetType);
    }

    public SheetListView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, 0, defStyleAttr);
    }

    /**
     * defStyleRes is not passed on; super gets only attrs and defStyleAttr.
     */
    public SheetListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        assetList = new ArrayList<>();
        incomeList = new ArrayList<>();

        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SheetListView);

            if (typedArray != null) {
                // Default 1 (the asset sheet) when the attribute is absent.
                sheetType = typedArray.getInt(0, 1);

                typedArray.recycle();
            }
        }
    }

    /**
     * Type 1 keeps the price column; types 2 to 5 hide it; any other value leaves the inflated
     * layout texts as they are.
     */
    private void applyType(int sheetType) {
        switch (sheetType) {
            case 1:
                hintView.setText(labels[0]);
                addDataLabel.setText("类型");
                nameView.setText("资产名称");
                priceView.setText("单价&数量");
                totalView.setText("总价");
                break;
            case 2:
                hintView.setText(labels[1]);
                addDataLabel.setText("类型");
                nameView.setText("负债名称");
                priceView.setVisibility(View.GONE);
                totalView.setText("金额");
                break;
            case 3:
                hintView.setText(labels[2]);
                addDataLabel.setText("类型");
                nameView.setText("收入名称");
                priceView.setVisibility(View.GONE);
                totalView.setText("金额/月");
                break;
            case 4:
                hintView.setText(labels[3]);
                addDataLabel.setText("类型");
                nameView.setText("支出名称");
                priceView.setVisibility(View.GONE);
                totalView.setText("金额/月");
                break;
            case 5:
                hintView.setText(labels[4]);
                // Hidden and disabled so the cash-flow sheet offers no add action.
                addDataIcon.setVisibility(View.GONE);
                addDataIcon.setEnabled(false);
                addDataLabel.setText("类型");
                nameView.setText("现金流名称");
                priceView.setVisibility(View.GONE);
                totalView.setText("金额/月");
                // With the icon gone, the label gets a 15 dp left margin converted through
                // DisplayUtil.dpToPx.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(DisplayUtil.dpToPx(getContext(), 15), 0,0,0);
                addDataLabel.setLayoutParams(params);
                break;
        }
    }

    /**
     * 设置合计值， 根据类型自动处理显示颜色. 现金流根据实际值显示.
     */
    public void setAmount(String total, boolean increase) {
        // The text comes from stripDecimals on total and is then formatted with increase; the
        // colour checks below still use the raw total. Types outside 1 to 5 keep their previous
        // colour.
        amountView.setText(NumberFormatUtil.formatSignedYuan(NumberFormatUtil.stripDecimals(total),increase));

        if (sheetType == 1 || sheetType == 3) {
            amountView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_yellow2));
        }

        if (sheetType == 2 || sheetType == 4) {
            amountView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_red2));
        }

        // Type 5 is coloured by sign: if isNegative reports the total negative, red, otherwise
        // yellow, so zero shows yellow.
        if (sheetType == 5) {
            if (!NumberFormatUtil.isNegative(total)) {
                amountView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_yellow2));
            } else {
                amountView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_red2));
            }
        }
    }

    /**
     * 更新数据
     */
    public void updateData(ArrayList<AssetBean> asset, ArrayList<IncomeBean> income) {
        // Skipped when no adapter exists, which happens for sheets made with the constructors that
        // do not inflate; the assetList and incomeList fields are not updated here.
        if (adapter != null) {
            adapter.setData(asset, income);
        }
    }
}
