/*
 * Shows a configurable list of labelled data rows for one financial statement entry, with a
 * RecyclerView driven by a StatementEditAdapter over the shared editRows list. A row type (1 to 4)
 * and a statement code pick a fixed row set in buildRows. bindData then copies values from an
 * AssetBean and/or an IncomeBean into rows whose field names match, and switches the adapter to
 * display mode. setEditTypeRows instead loads rows supplied by the caller and marks each one
 * editable. Every change mutates editRows in place and is followed by notifyDataSetChanged.
 */
package com.dranevan.assetandroid.common.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.bean.financial.AssetBean;
import com.dranevan.assetandroid.bean.financial.IncomeBean;
import com.dranevan.assetandroid.bean.financial.StatementEditViewType;
import com.dranevan.assetandroid.common.ui.adapter.StatementEditAdapter;
import com.dranevan.assetandroid.util.NumberFormatUtil;

import java.util.ArrayList;

public class RowAddDataView extends LinearLayout {
    /**
     * Read from the XML attribute (default false) and passed as the last constructor argument of
     * every row built afterwards; nothing else in this class changes it.
     */
    private boolean                             allowEdit;
    /**
     * Selects the row family in buildRows: 1 asset, 2 liability, 3 income, 4 expense;
     * fillFromIncome also reads it, accepting 5 as well.
     */
    private int                                 rowType;
    private String                              statementCode;
    /**
     * Created once in the constructor and then only cleared or appended in place, never
     * reassigned, so the reference handed to the adapter at construction is the list every later
     * build and fill changes.
     */
    private ArrayList<StatementEditViewType>    editRows;

    private RecyclerView        recyclerView;
    private StatementEditAdapter adapter;
    private StatementEditAdapter.OnStatementClickListener clickListener;

    /**
     * Returns the live field, not a copy; a caller's edits to it reach the screen only after
     * something calls notifyDataSetChanged on the adapter.
     */
    public ArrayList<StatementEditViewType> getEditRows() {
        return editRows;
    }

    /**
     * The shorter constructors chain down to the three-argument one, passing null attributes and
     * style 0.
     */
    public RowAddDataView(Context context) {this(context,null); }
    public RowAddDataView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    public RowAddDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        editRows = new ArrayList<>();
        allowEdit = false;

        // Runs before inflation so rowType, statementCode and allowEdit hold XML values; the
        // constructor builds no rows from them, so the list stays empty until setRowType, bindData
        // or setEditTypeRows runs.
        readAttributes(attrs);

        inflate(getContext(), R.layout.view_row_add_data, this);

        recyclerView = findViewById(R.id.view_row_add_data_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new StatementEditAdapter(context, editRows);

        // At this point in construction clickListener has not been assigned and is still null;
        // setViewOnClickListener passes the real listener to the adapter later.
        adapter.setOnStatementClickListener(clickListener);

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the listener and pushes it to the adapter at once, so a later call replaces the one
     * the adapter uses.
     */
    public void setViewOnClickListener(StatementEditAdapter.OnStatementClickListener listener) {
        clickListener = listener;
        adapter.setOnStatementClickListener(clickListener);
    }

    /**
     *  数据填充.
     */
    public void bindData(int rowType, String code, AssetBean bean, IncomeBean income) {
        this.rowType = rowType;
        this.statementCode = code;

        // Clears and rebuilds the rows, so content from any earlier bind is discarded before
        // filling.
        buildRows(this.rowType, this.statementCode);

        // Both beans may be given; the income fill runs second, so a non-empty income name
        // overwrites a name taken from the asset.
        if (bean != null) {
            fillFromAsset(bean);
        }

        if (income != null) {
            fillFromIncome(rowType, income);
        }

        // Display mode is set only here, after the rows are filled; setRowType and setEditTypeRows
        // leave the adapter's mode unchanged.
        adapter.setDisplayMode(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Matches each row by field name and copies the bean value for it; null or empty strings leave
     * the row's content unchanged. Example: after building for type 1 and "CODE:STOCK", the rows
     * are name, unit_price and share, so only those three getters are read.
     */
    private void fillFromAsset(AssetBean bean) {
        for(int i = 0; i < editRows.size(); i++) {
            String name = editRows.get(i).getFieldName();

            // A row whose field name has no case here, such as "amount", keeps its current
            // content.
            switch (name) {
                case "name":
                    if (!TextUtils.isEmpty(bean.getName())) {
                        editRows.get(i).setContent(bean.getName());
                    }
                    break;
                case "total_amount":
                    if (!TextUtils.isEmpty(bean.getTotal_amount())) {
                        editRows.get(i).setContent(bean.getTotal_amount());
                    }
                    break;
                case "liability_amount":
                    if (!TextUtils.isEmpty(bean.getLiability_amount())) {
                        editRows.get(i).setContent(bean.getLiability_amount());
                    }
                    break;
                case "month_payment":
                    if (!TextUtils.isEmpty(bean.getMonth_payment())) {
                        editRows.get(i).setContent(bean.getMonth_payment());
                    }
                    break;
                case "month_income":
                    if (!TextUtils.isEmpty(bean.getMonth_income())) {
                        editRows.get(i).setContent(bean.getMonth_income());
                    }
                    break;
                case "unit_price":
                    if (!TextUtils.isEmpty(bean.getUnit_price())) {
                        editRows.get(i).setContent(bean.getUnit_price());
                    }
                    break;
                case "annual_percentage_yield":
                    if (!TextUtils.isEmpty(bean.getAnnual_percentage_yield())) {
                        // The two ratio fields are shown through NumberFormatUtil.formatPercent
                        // rather than raw, unlike the amount fields.
                        String content = NumberFormatUtil.formatPercent(bean.getAnnual_percentage_yield());
                        editRows.get(i).setContent(content);
                    }
                    break;
                case "shareholding_ratio":
                    if (!TextUtils.isEmpty(bean.getShareholding_ratio())) {
                        String content = NumberFormatUtil.formatPercent(bean.getShareholding_ratio());
                        editRows.get(i).setContent(content);
                    }
                    break;
                case "card_number":
                    if (!TextUtils.isEmpty(bean.getCard_number())) {
                        editRows.get(i).setContent(bean.getCard_number());
                    }
                    break;
                case "share":
                    // Written without an emptiness check, so a share row always gets
                    // String.valueOf of the bean's value.
                    editRows.get(i).setContent(String.valueOf(bean.getShare()));
                    break;

            }
        }
    }

    private void fillFromIncome(int rowType, IncomeBean bean) {
        // Stays null for any rowType other than 3, 4 or 5, so "amount" rows are then left as
        // built.
        String amount = null;

        // 根据表格类型选取不同的数据显示.
        if (rowType == 3) {
            amount = bean.getIncome();
        } else if (rowType == 4) {
            amount = bean.getExpense();
        } else if (rowType == 5) {
            amount = bean.getCash_flow();
        }

        for(int i = 0; i < editRows.size(); i++) {
            switch (editRows.get(i).getFieldName()) {
                case "name":
                    if (!TextUtils.isEmpty(bean.getName())) {
                        editRows.get(i).setContent(bean.getName());
                    }
                    break;
                case "amount":
                    // Only null is excluded here, so an empty string from the bean is still
                    // written, unlike the name case which uses TextUtils.isEmpty.
                    if (amount != null) {
                        editRows.get(i).setContent(amount);
                    }
                    break;
            }
        }
    }

    /**
     * Copies the caller's elements into editRows with addAll, so adding to or removing from the
     * caller's list later does not change this view; the row objects themselves are shared.
     */
    public void setEditTypeRows(ArrayList<StatementEditViewType> list) {
        if (editRows.size() > 0) {
            editRows.clear();
        }
        editRows.addAll(list);
        // Forces every row editable regardless of allowEdit, overriding the flag that buildRows
        // would have passed.
        this.markAllEditable();

        adapter.notifyDataSetChanged();
    }

    /**
     *  重置所有行为可编辑状态.
     */
    private void markAllEditable() {
        for(int i = 0; i < editRows.size(); i++) {
            editRows.get(i).setEditable(true);
        }
    }

    /**
     * With no attributes, or no TypedArray, the defaults from the constructor remain: rowType 0, a
     * null statementCode and allowEdit false.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RowAddDataView);

            if (typedArray != null) {
                // Reads by position in the RowAddDataView styleable: index 1 for the row type
                // (default 1), index 2 for the code (null when absent), index 0 for the edit flag
                // (default false).
                rowType = typedArray.getInt(1, 1);
                statementCode = typedArray.getString(2);
                allowEdit = typedArray.getBoolean(0, false);

                // The TypedArray must not be used after recycle, so all values are read before
                // this call.
                typedArray.recycle();
            }
        }
    }

    /**
     * Rebuilds the empty row set for the new type and code without filling values or changing
     * display mode; the code must be non-null because it reaches a String switch.
     */
    public void setRowType(int rowType, String code) {
        this.rowType = rowType;
        this.statementCode = code;
        buildRows(this.rowType, this.statementCode);

        adapter.notifyDataSetChanged();
    }

    /**
     * Always empties the list first; a rowType outside 1 to 4, such as 5, leaves it empty.
     */
    private void buildRows(int rowType, String code) {
        if (editRows.size() > 0) {
            editRows.clear();
        }

        if (rowType == 1) {
            buildAssetRows(code);
        } else if (rowType == 2) {
            buildLiabilityRows(code);
        } else if (rowType == 3) {
            buildIncomeRows(code);
        } else if (rowType == 4) {
            buildExpenseRows(code);
        }
    }

    /**
     * Has no default branch, so an unknown code adds no rows; a null code throws
     * NullPointerException from the String switch.
     */
    private void buildAssetRows(String code) {
        switch (code) {
            case "CODE:HOUSE":
                editRows.add(new StatementEditViewType("name", "房产名称", 1, R.string.hint_input, true , false, allowEdit));
                editRows.add(new StatementEditViewType("total_amount", "总价", 2, R.string.hint_money_zero, true ,true, allowEdit));
                editRows.add(new StatementEditViewType("liability_amount", "银行贷款", 2, R.string.hint_input, false ,true, allowEdit));
                editRows.add(new StatementEditViewType("month_payment", "每月还贷", 2, R.string.hint_input, false ,true, allowEdit));
                editRows.add(new StatementEditViewType("month_income", "月收入", 2, R.string.hint_input, false ,true, allowEdit));
                break;

            case "CODE:STOCK":
                editRows.add(new StatementEditViewType("name", "股票名称", 1, R.string.hint_input, true , false, allowEdit));
                editRows.add(new StatementEditViewType("unit_price", "单价", 2, R.string.hint_money_zero, true ,true, allowEdit));
                editRows.add(new StatementEditViewType("share", "数量", 2, R.string.hint_zero, true , false, allowEdit));
                break;

            case "CODE:DEPOSIT":
                editRows.add(new StatementEditViewType("name", "产品名称", 1, R.string.hint_input, true , false, allowEdit));
                editRows.add(new StatementEditViewType("unit_price", "单价", 2, R.string.hint_money_zero, true ,true, allowEdit));
                editRows.add(new StatementEditViewType("share", "数量", 2, R.string.hint_zero, true , false, allowEdit));
                editRows.add(new StatementEditViewType("annual_percentage_yield", "年收益率", 2, R.string.hint_input_percent, true , false, allowEdit));
                break;

            case "CODE:CORP":
                editRows.add(new StatementEditViewType("name", "企业名称", 1, R.string.hint_input, true , false, allowEdit));
                editRows.add(new StatementEditViewType("total_amount", "总价", 2, R.string.hint_money_zero, true ,true, allowEdit));
                editRows.add(new StatementEditViewType("liability_amount", "银行贷款", 2, R.string.hint_input, false ,true, allowEdit));
                editRows.add(new StatementEditViewType("month_payment", "每月还贷", 2, R.string.hint_input, false ,true, allowEdit));
                editRows.add(new StatementEditViewType("month_income", "月收入", 2, R.string.hint_input, false ,true, allowEdit));
                break;

            case "CODE:EQUITY":
                editRows.add(new StatementEditViewType("name", "股权名称", 1, R.string.hint_input, true , false, allowEdit));
                editRows.add(new StatementEditViewType("total_amount", "投资金额", 2, R.string.hint_money_zero, true ,true, allowEdit));
                editRows.add(new StatementEditViewType("month_income", "月收入", 2, R.string.hint_input, false ,true, allowEdit));
                editRows.add(new StatementEditViewType("shareholding_ratio", "持股比例", 2, R.string.hint_input_percent, true , false, allowEdit));
                break;
        }
    }

    /**
     * Unlike the asset builder, unknown codes fall to a default that adds the same three rows as
     * the bank loan case.
     */
    private void buildLiabilityRows(String code) {
        switch (code) {
            case "CODE:BANK_LOAN":
                editRows.add(new StatementEditViewType("name", "负债名称", 1, R.string.hint_input, true , false, allowEdit));
                editRows.add(new StatementEditViewType("liability_amount", "负债金额", 2, R.string.hint_money_zero, true ,true, allowEdit));
                editRows.add(new StatementEditViewType("month_payment", "每月还贷", 2, R.string.hint_input, false ,true, allowEdit));
                break;

            case "CODE:CREDIT_CARD":
                editRows.add(new StatementEditViewType("name", "银行名称", 1, R.string.hint_input, true , false, allowEdit));
                editRows.add(new StatementEditViewType("card_number", "尾号", 2, R.string.hint_input, true , false, allowEdit));
                editRows.add(new StatementEditViewType("liability_amount", "使用金额", 2, R.string.hint_money_zero, true ,true, allowEdit));
                break;

            case "CODE:BORROW":
                editRows.add(new StatementEditViewType("name", "借款名称", 1, R.string.hint_input, true , false, allowEdit));
                editRows.add(new StatementEditViewType("liability_amount", "借款金额", 2, R.string.hint_money_zero, true ,true, allowEdit));
                editRows.add(new StatementEditViewType("month_payment", "每月还贷", 2, R.string.hint_input, false ,true, allowEdit));
                break;

            case "CODE:HOUSE":
                editRows.add(new StatementEditViewType("name", "房产名称", 1, R.string.hint_input, true , false, allowEdit));
                editRows.add(new StatementEditViewType("liability_amount", "银行贷款", 2, R.string.hint_money_zero, true ,true, allowEdit));
                editRows.add(new StatementEditViewType("month_payment", "每月还贷", 2, R.string.hint_input, false ,true, allowEdit));
                break;

            case "CODE:CORP":
                editRows.add(new StatementEditViewType("name", "企业名称", 1, R.string.hint_input, true , false, allowEdit));
                editRows.add(new StatementEditViewType("liability_amount", "银行贷款", 2, R.string.hint_money_zero, true ,true, allowEdit));
                editRows.add(new StatementEditViewType("month_payment", "每月还贷", 2, R.string.hint_input, false ,true, allowEdit));
                break;

            default:
                editRows.add(new StatementEditViewType("name", "负债名称", 1, R.string.hint_input, true , false, allowEdit));
                editRows.add(new StatementEditViewType("liability_amount", "负债金额", 2, R.string.hint_money_zero, true ,true, allowEdit));
                editRows.add(new StatementEditViewType("month_payment", "每月还贷", 2, R.string.hint_input, false ,true, allowEdit));
                break;
        }
    }

    /**
     * The code only chooses the label of the name row; the amount row is appended after the
     * switch, so every income set has exactly two rows: name then amount.
     */
    private void buildIncomeRows(String code) {
        switch (code) {
            case "CODE:SALARY":
                editRows.add(new StatementEditViewType("name", "工资名称", 1, R.string.hint_input, true , false, allowEdit));
                break;

            case "CODE:HOUSE":
                editRows.add(new StatementEditViewType("name", "房产名称", 1, R.string.hint_input, true , false, allowEdit));
                break;

            case "CODE:DEPOSIT":
                editRows.add(new StatementEditViewType("name", "理财名称", 1, R.string.hint_input, true , false, allowEdit));
                break;

            case "CODE:CORP":
                editRows.add(new StatementEditViewType("name", "企业名称", 1, R.string.hint_input, true , false, allowEdit));
                break;

            case "CODE:EQUITY":
                editRows.add(new StatementEditViewType("name", "股权名称", 1, R.string.hint_input, true , false, allowEdit));
                break;

            default:
                editRows.add(new StatementEditViewType("name", "收入名称", 1, R.string.hint_input, true , false, allowEdit));
                break;
        }

        editRows.add(new StatementEditViewType("amount", "月收入", 2, R.string.hint_money_zero, true ,true, allowEdit));
    }

    /**
     * Every branch adds a name row and an amount row; the insurance and housing fund case differs
     * only in using hint_five_fund as the name hint.
     */
    private void buildExpenseRows(String code) {
        switch (code) {
            case "CODE:INSURANCE_AND_HOUSING_FUND":
                editRows.add(new StatementEditViewType("name", "项目名称", 1, R.string.hint_five_fund, true , false, allowEdit));
                editRows.add(new StatementEditViewType("amount", "月支出", 2, R.string.hint_money_zero, true ,true, allowEdit));
                break;

            case "CODE:BANK_LOAN":
                editRows.add(new StatementEditViewType("name", "贷款名称", 1, R.string.hint_input, true , false, allowEdit));
                editRows.add(new StatementEditViewType("amount", "每月还贷", 2, R.string.hint_money_zero, true ,true, allowEdit));
                break;

            case "CODE:BORROW":
                editRows.add(new StatementEditViewType("name", "借款名称", 1, R.string.hint_input, true , false, allowEdit));
                editRows.add(new StatementEditViewType("amount", "每月还贷", 2, R.string.hint_money_zero, true ,true, allowEdit));
                break;

            case "CODE:HOUSE":
                editRows.add(new StatementEditViewType("name", "房产名称", 1, R.string.hint_input, true , false, allowEdit));
                editRows.add(new StatementEditViewType("amount", "月支出", 2, R.string.hint_money_zero, true ,true, allowEdit));
                break;

            case "CODE:CORP":
                editRows.add(new StatementEditViewType("name", "企业名称", 1, R.string.hint_input, true , false, allowEdit));
                editRows.add(new StatementEditViewType("amount", "月支出", 2, R.string.hint_money_zero, true ,true, allowEdit));
                break;

            default:
                editRows.add(new StatementEditViewType("name", "项目名称", 1, R.string.hint_input, true , false, allowEdit));
                editRows.add(new StatementEditViewType("amount", "月支出", 2, R.string.hint_money_zero, true ,true, allowEdit));
                break;
        }
    }
}
