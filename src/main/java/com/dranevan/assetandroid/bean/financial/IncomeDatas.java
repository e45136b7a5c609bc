/*
 * Holds three lists of IncomeStatement entries: income, expense and cash_flow. Each starts null
 * until set, and the getters return the stored list itself rather than a copy, so edits by a
 * caller show up here.
 */
package com.dranevan.assetandroid.bean.financial;

import java.util.ArrayList;

public class IncomeDatas {
    private ArrayList<IncomeStatement> income;
    private ArrayList<IncomeStatement> expense;
    private ArrayList<IncomeStatement> cash_flow;

    public ArrayList<IncomeStatement> getIncome() {
        return income;
    }

    public void setIncome(ArrayList<IncomeStatement> income) {
        this.income = income;
    }

    public ArrayList<IncomeStatement> getExpense() {
        return expense;
    }

    public void setExpense(ArrayList<IncomeStatement> expense) {
        this.expense = expense;
    }

    public ArrayList<IncomeStatement> getCash_flow() {
        return cash_flow;
    }

    public void setCash_flow(ArrayList<IncomeStatement> cash_flow) {
        this.cash_flow = cash_flow;
    }
}
