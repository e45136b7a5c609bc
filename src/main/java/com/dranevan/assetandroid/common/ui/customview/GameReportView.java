/*
 * Report card for one of three sheet kinds, selected by the integer type attribute. The
 * constructor reads that attribute, inflates the layout, finds the views and calls applyType.
 * applyType sets the notation text, sheet name and row labels, and hides the rows and divider
 * lines that kind does not use. setValues then fills the value rows still shown for that type with
 * formatted amounts.
 */
package com.dranevan.assetandroid.common.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dranevan.assetandroid.R;
import com.dranevan.assetandroid.util.NumberFormatUtil;

public class GameReportView extends ConstraintLayout {

    private int type; //类别区分 1：资产负债表,2：收支表,3：现金表
    /**
     * A TextView, not an image: applyType fills it with a per-sheet notation string.
     */
    private TextView icon;
    private TextView sheetName;
    private TextView name1;
    private TextView value1;
    private TextView name2;
    private TextView value2;
    /**
     * Dividers between rows. Type 1 hides line2 along with row 3, type 3 hides both lines along
     * with rows 2 and 3, and type 2 keeps both.
     */
    private View line1;
    private View line2;
    private TextView name3;
    private TextView value3;

    public GameReportView(Context context){
        this(context,null);
    }

    public GameReportView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public GameReportView(Context context,AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);

        // Must precede applyType; without an AttributeSet, type stays 0, so applyType and
        // setValues change nothing.
        loadAttributes(attrs);

        inflate(getContext(), R.layout.view_game_report, this);

        icon = (TextView) findViewById(R.id.view_game_report_tv_icon);
        sheetName = (TextView) findViewById(R.id.view_game_report_tv_sheet_name);
        name1 = (TextView) findViewById(R.id.view_game_report_tv_name1);
        name2 = (TextView) findViewById(R.id.view_game_report_tv_name2);
        name3 = (TextView) findViewById(R.id.view_game_report_tv_name3);
        value1 = (TextView) findViewById(R.id.view_game_report_tv_value1);
        value2 = (TextView) findViewById(R.id.view_game_report_tv_value2);
        value3 = (TextView) findViewById(R.id.view_game_report_tv_value3);
        line1 = findViewById(R.id.view_game_report_line1);
        line2 = findViewById(R.id.view_game_report_line2);


        applyType();
    }

    private void loadAttributes(AttributeSet attrs){
        if (attrs != null) {
            TypedArray type = getContext().obtainStyledAttributes(attrs, R.styleable.GameReportView);
            if (type != null) {
                // Attribute index 0 with default 1, so an XML tag without it behaves as a balance
                // sheet.
                this.type = type.getInt(0, 1);
                type.recycle();
            }
        }
    }

    private void applyType(){
        if( type == 1){
            icon.setText(R.string.sheet_balance_notation);
            sheetName.setText(R.string.sheet_balance);
            name1.setText(R.string.asset);
            name2.setText(R.string.debt);
            name3.setVisibility(GONE);
            value3.setVisibility(GONE);
            line2.setVisibility(GONE);
        }else if( type == 2){
            icon.setText(R.string.sheet_account_notation);
            sheetName.setText(R.string.sheet_account);
            name1.setText(R.string.month_income);
            name2.setText(R.string.month_pay);
            name3.setText(R.string.month_cash);
        }else if( type == 3){
            icon.setText(R.string.sheet_cash_notation);
            sheetName.setText(R.string.sheet_cash);
            name1.setText(R.string.my_cash);
            name2.setVisibility(GONE);
            name3.setVisibility(GONE);
            value2.setVisibility(GONE);
            value3.setVisibility(GONE);
            line1.setVisibility(GONE);
            line2.setVisibility(GONE);
        }

    }

    /**
     * The parameters shadow the TextView fields, hence this. on the views. Each string passes
     * through stripDecimals and then formatSignedYuan; type 1 ignores value3 and type 3 uses only
     * value1. No text colour depends on the sign here.
     */
    public void setValues(String value1,String value2,String value3){
        if( type == 1){
            this.value1.setText(NumberFormatUtil.formatSignedYuan(NumberFormatUtil.stripDecimals(value1)));
            this.value2.setText(NumberFormatUtil.formatSignedYuan(NumberFormatUtil.stripDecimals(value2)));
        }else if( type == 2){
            this.value1.setText(NumberFormatUtil.formatSignedYuan(NumberFormatUtil.stripDecimals(value1)));
            this.value2.setText(NumberFormatUtil.formatSignedYuan(NumberFormatUtil.stripDecimals(value2)));
            this.value3.setText(NumberFormatUtil.formatSignedYuan(NumberFormatUtil.stripDecimals(value3)));
        }else if( type == 3){
            this.value1.setText(NumberFormatUtil.formatSignedYuan(NumberFormatUtil.stripDecimals(value1)));
        }
    }
}
