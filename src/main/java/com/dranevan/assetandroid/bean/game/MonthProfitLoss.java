/*
 * Monthly income, expense and cash-flow figures, each kept as a string total paired with a list of
 * SheetBean sections. The totals are not derived from the Tops lists here, so changing one does
 * not update the other.
 */
package com.dranevan.assetandroid.bean.game;

import java.util.ArrayList;

public class MonthProfitLoss {
    private String Income;
    private String Expense;
    private String Cashflow;
    /**
     * Setters store the caller's list itself, so later changes to that list are seen through the
     * getter, and the reverse.
     */
    private ArrayList<SheetBean> IncomeTops;
    private ArrayList<SheetBean> ExpenseTops;
    private ArrayList<SheetBean> CashflowTops;

    public String getIncome() {
        return Income;
    }
    public void setIncome(String value) {
        this.Income = value;
    }

    public String getExpense() {
        return Expense;
    }
    public void setExpense(String value) {
        this.Expense = value;
    }

    public String getCashflow() {
        return Cashflow;
    }
    public void setCashflow(String value) {
        this.Cashflow = value;
    }

    public ArrayList<SheetBean> getIncomeTops() {
        return IncomeTops;
    }
    public void setIncomeTops(ArrayList<SheetBean> value) {
        this.IncomeTops = value;
    }

    public ArrayList<SheetBean> getExpenseTops() {
        return ExpenseTops;
    }
    public void setExpenseTops(ArrayList<SheetBean> value) {
        this.ExpenseTops = value;
    }

    public ArrayList<SheetBean> getCashflowTops() {
        return CashflowTops;
    }
    public void setCashflowTops(ArrayList<SheetBean> value) {
        this.CashflowTops = value;
    }
}
