package com.dranevan.assetandroid.bean;

/**
 * ACC summary for a date range (GET /wallet/acc/summary).
 */
public class AccSummary {
    private String income;

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }
}
