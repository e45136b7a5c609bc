/*
 * Holds one line item of a financial sheet as a flat set of string fields, collected in the
 * Details list of SheetBean. Every value, including prices, payments, rates and the fields ending
 * in PCT, is kept as text. The class does no parsing, rounding or checking, so any arithmetic on
 * these values happens in callers. Each getter returns exactly what its setter last stored, or
 * null if it was never set.
 */
package com.dranevan.assetandroid.bean.game;

public class Detail {
    /**
     * Code and Name are plain strings with no uniqueness check here, so two details in the same
     * list may share a code.
     */
    private String Code;
    private String Desc;
    private String Mark;
    private String Name;
    private String Shard;
    private String Value;
    private String Income;
    private String Expense;
    private String ImgFile;
    private String Category;
    /**
     * LowPrice and HighPrice are independent strings; nothing here enforces that the low one is
     * not above the high one.
     */
    private String LowPrice;
    private String HighPrice;
    private String UnitPrice;
    private String DownPayment;
    private String Liabilities;
    /**
     * The three PCT fields are text like the rest; since null is returned when unset, a caller
     * converting them must decide how to treat a missing or non-numeric value.
     */
    private String YieldRatePCT;
    private String DownPaymentPCT;
    private String InterestRatePCT;

    public String getCode() {
        return Code;
    }
    public void setCode(String value) {
        this.Code = value;
    }

    public String getDesc() {
        return Desc;
    }
    public void setDesc(String value) {
        this.Desc = value;
    }

    public String getMark() {
        return Mark;
    }
    public void setMark(String value) {
        this.Mark = value;
    }

    public String getName() {
        return Name;
    }
    public void setName(String value) {
        this.Name = value;
    }

    public String getShard() {
        return Shard;
    }
    public void setShard(String value) {
        this.Shard = value;
    }

    public String getValue() {
        return Value;
    }
    public void setValue(String value) {
        this.Value = value;
    }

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

    /**
     * ImgFile is only stored here; nothing in this class resolves or loads it.
     */
    public String getImgFile() {
        return ImgFile;
    }
    public void setImgFile(String value) {
        this.ImgFile = value;
    }

    public String getCategory() {
        return Category;
    }
    public void setCategory(String value) {
        this.Category = value;
    }

    public String getLowPrice() {
        return LowPrice;
    }
    public void setLowPrice(String value) {
        this.LowPrice = value;
    }

    public String getHighPrice() {
        return HighPrice;
    }
    public void setHighPrice(String value) {
        this.HighPrice = value;
    }

    public String getUnitPrice() {
        return UnitPrice;
    }
    public void setUnitPrice(String value) {
        this.UnitPrice = value;
    }

    public String getDownPayment() {
        return DownPayment;
    }
    public void setDownPayment(String value) {
        this.DownPayment = value;
    }

    public String getLiabilities() {
        return Liabilities;
    }
    public void setLiabilities(String value) {
        this.Liabilities = value;
    }

    public String getYieldRatePCT() {
        return YieldRatePCT;
    }
    public void setYieldRatePCT(String value) {
        this.YieldRatePCT = value;
    }

    public String getDownPaymentPCT() {
        return DownPaymentPCT;
    }
    public void setDownPaymentPCT(String value) {
        this.DownPaymentPCT = value;
    }

    public String getInterestRatePCT() {
        return InterestRatePCT;
    }
    public void setInterestRatePCT(String value) {
        this.InterestRatePCT = value;
    }
}
