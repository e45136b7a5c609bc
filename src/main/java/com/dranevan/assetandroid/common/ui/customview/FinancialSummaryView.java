/*
 * Compact summary card for one of three sheet kinds, chosen by the integer attribute read into
 * type. The constructor reads that attribute, inflates the layout, looks up the child views and
 * then calls applyType. applyType sets the icon, title and row labels, hides the unused rows, and
 * wires clicks on the add button and on the whole card to a SummaryClickListener. Callers later
 * pass raw amount strings to setAmounts, which formats them into the rows kept visible for the
 * same type.
 */
package com.dranevan.assetandroid.common.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.util.NumberFormatUtil;

/**
 * 三表概括试图
 */
public class FinancialSummaryView extends ConstraintLayout {

    private int type; //类别区分 1：资产负债表,2：收支表,3：现金表

    private ConstraintLayout root;
    private ImageView icon;
    private ImageView addButton;
    private TextView typeName;
    /**
     * Rows 1 to 4 are label/value pairs; type 1 keeps rows 1 and 4, type 2 keeps rows 1 to 3, and
     * type 3 keeps only row 1.
     */
    private TextView name1;
    private TextView value1;
    private TextView name2;
    private TextView value2;
    private TextView name3;
    private TextView value3;
    private TextView name4;
    private TextView value4;

    /**
     * May stay null; both click handlers read this field only when a click happens, so it can be
     * set or replaced at any time after construction.
     */
    private SummaryClickListener listener;
    public void setViewOnClickListener(SummaryClickListener listener){
        this.listener = listener;
    }

    public interface SummaryClickListener{
        void onSummaryClick();
        void onAddClick();
    }

    public FinancialSummaryView(Context context){
        this(context,null);
    }

    public FinancialSummaryView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public FinancialSummaryView(Context context,AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);

        // Must run before applyType, which branches on type. Without an AttributeSet, as from the
        // one-argument constructor, type stays 0, so no branch in applyType or setAmounts matches
        // and only the click handlers are set.
        loadAttributes(attrs);

        inflate(getContext(), R.layout.view_finanical_summary, this);

        root = (ConstraintLayout) findViewById(R.id.view_financial_summary);
        icon = (ImageView) findViewById(R.id.view_financial_summary_iv_icon);
        typeName = (TextView) findViewById(R.id.view_financial_summary_tv_type_name);
        addButton = (ImageView) findViewById(R.id.view_financial_summary_iv_add);
        name1 = (TextView) findViewById(R.id.view_financial_summary_tv_name1);
        value1 = (TextView) findViewById(R.id.view_financial_summary_tv_name1_value);
        name2 = (TextView) findViewById(R.id.view_financial_summary_tv_name2);
        value2 = (TextView) findViewById(R.id.view_financial_summary_tv_name2_value);
        name3 = (TextView) findViewById(R.id.view_financial_summary_tv_name3);
        value3 = (TextView) findViewById(R.id.view_financial_summary_tv_name3_value);
        name4 = (TextView) findViewById(R.id.view_financial_summary_tv_name4);
        value4 = (TextView) findViewById(R.id.view_financial_summary_tv_name4_value);

        applyType();
    }

    private void loadAttributes(AttributeSet attrs){
        if (attrs != null) {
            TypedArray type = getContext().obtainStyledAttributes(attrs, R.styleable.FinancialSummaryView);
            if (type != null) {
                // Index 0 of the styleable, defaulting to 1 (balance sheet) when the attribute is
                // absent; the TypedArray is recycled right after the read.
                this.type = type.getInt(0, 1);
                type.recycle();
            }
        }
    }

    private void applyType(){
        if(type == 1){
            icon.setImageResource(R.drawable.typebalanceicon);
            typeName.setText(R.string.sheet_balance);
            name2.setVisibility(GONE);
            value2.setVisibility(GONE);
            name3.setVisibility(GONE);
            value3.setVisibility(GONE);
            name1.setText(R.string.asset);
            name4.setText(R.string.debt);
        }else if( type == 2 ){
            icon.setImageResource(R.drawable.typeaccounticon);
            typeName.setText(R.string.sheet_account);
            name4.setVisibility(GONE);
            value4.setVisibility(GONE);
            name1.setText(R.string.month_income);
            name2.setText(R.string.month_pay);
            name3.setText(R.string.month_cash);
        }else if( type == 3){
            icon.setImageResource(R.drawable.typecashicon);
            typeName.setText(R.string.sheet_cash);
            name2.setVisibility(GONE);
            value2.setVisibility(GONE);
            name3.setVisibility(GONE);
            value3.setVisibility(GONE);
            name4.setVisibility(GONE);
            value4.setVisibility(GONE);
            name1.setText(R.string.cash);
        }

        // Set outside the type branches, so every instance gets both handlers whatever its type.
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null){
                    listener.onAddClick();
                }
            }
        });

        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null){
                    listener.onSummaryClick();
                }
            }
        });
    }

    /**
     * The amounts map to the visible rows in order. Type 1 writes amount1 to row 1 and amount2 to
     * row 4 and ignores amount3, and type 3 uses only amount1. Each string goes through
     * NumberFormatUtil.stripDecimals, then formatSignedYuan.
     */
    public void setAmounts(String amount1, String amount2, String amount3){
        if(type == 1){
            value1.setText(NumberFormatUtil.formatSignedYuan(NumberFormatUtil.stripDecimals(amount1)));
            value4.setText(NumberFormatUtil.formatSignedYuan(NumberFormatUtil.stripDecimals(amount2)));
        }else if( type == 2 ) {
            value1.setText(NumberFormatUtil.formatSignedYuan(NumberFormatUtil.stripDecimals(amount1)));
            value2.setText(NumberFormatUtil.formatSignedYuan(NumberFormatUtil.stripDecimals(amount2)));
            value3.setText(NumberFormatUtil.formatSignedYuan(NumberFormatUtil.stripDecimals(amount3)));
            // The sign is tested on the raw string, not on the formatted text: a non-negative
            // month cash shows in text_yellow2 and a negative one in text_red2.
            if(!NumberFormatUtil.isNegative(amount3)){
                value3.setTextColor(ContextCompat.getColor(getContext(),R.color.text_yellow2));
            }else{
                value3.setTextColor(ContextCompat.getColor(getContext(),R.color.text_red2));
            }
        }else if( type == 3){
            value1.setText(NumberFormatUtil.formatSignedYuan(NumberFormatUtil.stripDecimals(amount1)));
            // Same colouring rule as the type 2 cash row, applied here to the single cash value.
            if(!NumberFormatUtil.isNegative(amount1)){
                value1.setTextColor(ContextCompat.getColor(getContext(),R.color.text_yellow2));
            }else{
                value1.setTextColor(ContextCompat.getColor(getContext(),R.color.text_red2));
            }
        }
    }
}
