package com.dranevan.assetandroid.bean.financial;

/**
 * income and expense are independent flags, like AssetsType's assets and liability.
 */
public class IncomesType extends StatementsType {
    private boolean income;
    private boolean expense;

    public boolean isIncome() {
        return income;
    }

    public void setIncome(boolean income) {
        this.income = income;
    }

    public boolean isExpense() {
        return expense;
    }

    public void setExpense(boolean expense) {
        this.expense = expense;
    }
}
