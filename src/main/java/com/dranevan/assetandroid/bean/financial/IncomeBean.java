/*
 * Holds one row of the income statement as text fields with getters and setters. Rows are grouped
 * into lists inside IncomeStatement, which carries the group's type name.
 */
package com.dranevan.assetandroid.bean.financial;

/**
 * 损益表: one income, expense or cash-flow row. Amounts are numeric text; cash_flow is signed.
 * A non-empty refer_id marks a row that an asset brought.
 */
public class IncomeBean {
    private String id;
    private String name;
    private String type_name;
    /**
     * income, expense and cash_flow are unparsed text. A caller summing rows must parse each field
     * and handle nulls; for example, cash_flow values "120.5" and "-30" sum to 90.5.
     */
    private String income;
    private String expense;
    private String cash_flow;
    /**
     * Test this for both null and "", since either one means the row was not brought by an asset.
     */
    private String refer_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getExpense() {
        return expense;
    }

    public void setExpense(String expense) {
        this.expense = expense;
    }

    public String getCash_flow() {
        return cash_flow;
    }

    public void setCash_flow(String cash_flow) {
        this.cash_flow = cash_flow;
    }

    public String getRefer_id() {
        return refer_id;
    }

    public void setRefer_id(String refer_id) {
        this.refer_id = refer_id;
    }
}
