/*
 * Carries one asset or liability entry as a plain data holder: every amount, price, yield, ratio,
 * card number and date is kept as a String and handed back unchanged, while only share is an int.
 * Nothing here parses or validates values, so callers must convert the strings before any
 * arithmetic and must handle null for any field never set.
 */
package com.dranevan.assetandroid.bean.financial;

/**
 * 资产负债表
 */
public class AssetBean {
    private String id; // 资产负债编号
    /**
     * Any String is accepted as the type; no check ties it to a fixed set of values here.
     */
    private String asset_type;  // 类型
    private String name; // 名称
    /**
     * Kept as text, so a value like "1,200.50" is stored exactly as given and only becomes a
     * number once a caller parses it.
     */
    private String total_amount; // 总金额
    private String liability_amount; // 负债总额
    private String month_income;// 月收益
    private String month_payment;// 月供
    private String unit_price; // 单价
    /**
     * As an int, share reads 0 when never set, unlike the String fields that read null, so an
     * unset share cannot be told apart from a share of zero.
     */
    private int share; // 份额
    private String annual_percentage_yield; // 年化收益
    private String shareholding_ratio; // 持股比例
    private String card_number; // 卡号
    /**
     * No date format is enforced; whatever string the setter receives is returned as is.
     */
    private String asset_date; // 时间

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAsset_type() {
        return asset_type;
    }

    public void setAsset_type(String asset_type) {
        this.asset_type = asset_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getLiability_amount() {
        return liability_amount;
    }

    public void setLiability_amount(String liability_amount) {
        this.liability_amount = liability_amount;
    }

    public String getMonth_income() {
        return month_income;
    }

    public void setMonth_income(String month_income) {
        this.month_income = month_income;
    }

    public String getMonth_payment() {
        return month_payment;
    }

    public void setMonth_payment(String month_payment) {
        this.month_payment = month_payment;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public String getAnnual_percentage_yield() {
        return annual_percentage_yield;
    }

    public void setAnnual_percentage_yield(String annual_percentage_yield) {
        this.annual_percentage_yield = annual_percentage_yield;
    }

    public String getShareholding_ratio() {
        return shareholding_ratio;
    }

    public void setShareholding_ratio(String shareholding_ratio) {
        this.shareholding_ratio = shareholding_ratio;
    }

    public String getCard_number() {
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public String getAsset_date() {
        return asset_date;
    }

    public void setAsset_date(String asset_date) {
        this.asset_date = asset_date;
    }
}
