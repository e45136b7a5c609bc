/*
 * Top of the report tree: a Degree string plus one cash-flow SheetBean, an AssetLiability balance
 * sheet and a MonthProfitLoss summary. Each part is held by reference and set independently, so
 * any of them may be null if it was never set.
 */
package com.dranevan.assetandroid.bean.game;

public class FinancialReport {
    private String Degree;
    private SheetBean CashFlow;
    private AssetLiability AssetLiability;
    private MonthProfitLoss MonthProfitLoss;

    public String getDegree() {
        return Degree;
    }
    public void setDegree(String value) {
        this.Degree = value;
    }

    public SheetBean getCashFlow() {
        return CashFlow;
    }
    public void setCashFlow(SheetBean value) {
        this.CashFlow = value;
    }

    public AssetLiability getAssetLiability() {
        return AssetLiability;
    }
    public void setAssetLiability(AssetLiability value) {
        this.AssetLiability = value;
    }

    public MonthProfitLoss getMonthProfitLoss() {
        return MonthProfitLoss;
    }
    public void setMonthProfitLoss(MonthProfitLoss value) {
        this.MonthProfitLoss = value;
    }
}
