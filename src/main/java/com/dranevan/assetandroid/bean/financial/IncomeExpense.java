/*
 * Groups three TotalAmount values, for income, expense and cash_flow, into one object; they are
 * only stored and returned, with no total or difference computed here, and each is null until set.
 */
package com.dranevan.assetandroid.bean.financial;

public class IncomeExpense {
    private TotalAmount income;
    private TotalAmount expense;
    private TotalAmount cash_flow;

    public TotalAmount getIncome() {
        return income;
    }

    public void setIncome(TotalAmount income) {
        this.income = income;
    }

    public TotalAmount getExpense() {
        return expense;
    }

    public void setExpense(TotalAmount expense) {
        this.expense = expense;
    }

    public TotalAmount getCash_flow() {
        return cash_flow;
    }

    public void setCash_flow(TotalAmount cash_flow) {
        this.cash_flow = cash_flow;
    }
}
