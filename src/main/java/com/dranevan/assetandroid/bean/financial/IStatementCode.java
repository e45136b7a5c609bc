/*
 * Defines string codes for statement categories, each prefixed "CODE:", and maps a Chinese
 * category title to one of them through nameToCode.
 */
package com.dranevan.assetandroid.bean.financial;

public interface IStatementCode {
    String STOCK = "CODE:STOCK"; // 股票
    String SALARY = "CODE:SALARY"; // 工资
    String CASH = "CODE:CASH"; // 现金
    String CURRENCY = "CODE:CURRENCY"; // 数字货币
    String HOUSE = "CODE:HOUSE";    // 房地产
    String DEPOSIT = "CODE:DEPOSIT";  // 存款
    String HOUSE_RENT = "CODE:HOUSE_RENT";  // 房租
    String BORROW = "CODE:BORROW";  // 借款
    String BANK_LOAN = "CODE:BANK_LOAN";  // 银行贷款
    String CAR_MONTH_PAYMENT = "CODE:CAR_MONTH_PAYMENT";  // 车贷月供
    String CREDIT_CARD = "CODE:CREDIT_CARD";  // 信用卡
    String EQUITY = "CODE:EQUITY";  // 股权投资
    String CORP = "CODE:CORP";  // 企业投资
    String INSURANCE_AND_HOUSING_FUND = "CODE:INSURANCE_AND_HOUSING_FUND";  // 五险一金
    String BABY = "CODE:BABY";  // 孩子
    String CUSTOM = "CODE:CUSTOM";  // 自定义
    String LIVING_EXPENSE = "CODE:LIVING_EXPENSE";  // 生活开销

    public static String nameToCode(String title) {
        // CUSTOM is the fallback: a title with no matching case, such as "现金", returns CUSTOM, so
        // CASH and CURRENCY are never produced by this method.
        String code = CUSTOM;
        // A switch on a String calls title.hashCode() first, so a null title throws
        // NullPointerException; matching is exact with no trimming, so " 工资" with a leading space
        // also ends up as CUSTOM.
        switch (title) {
            case "工资":
                code = SALARY;
                break;
            // The title "理财产品" maps to DEPOSIT; no case uses the text "存款".
            case "理财产品":
                code = DEPOSIT;
                break;
            case "房地产":
                code = HOUSE;
                break;
            case "房租":
                code = HOUSE_RENT;
                break;
            case "股票":
                code = STOCK;
                break;
            case "生活开销":
                code = LIVING_EXPENSE;
                break;
            case "借款":
                code = BORROW;
                break;
            case "银行贷款":
                code = BANK_LOAN;
                break;
            case "车贷月供":
                code = CAR_MONTH_PAYMENT;
                break;
            case "信用卡":
                code = CREDIT_CARD;
                break;
            case "股权投资":
                code = EQUITY;
                break;
            case "企业投资":
                code = CORP;
                break;
            case "五险一金":
                code = INSURANCE_AND_HOUSING_FUND;
                break;
            case "孩子":
                code = BABY;
                break;
        }
        return code;
    }
}
