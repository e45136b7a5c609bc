package com.dranevan.assetandroid.bean.financial;

import java.util.ArrayList;

/**
 * One type group of GET /statements/income-statement: the type name and its income, expense
 * or cash-flow rows.
 */
public class IncomeStatement {
    private String type_name;
    private ArrayList<IncomeBean> rows;

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public ArrayList<IncomeBean> getRows() {
        return rows;
    }

    public void setRows(ArrayList<IncomeBean> rows) {
        this.rows = rows;
    }
}
