/*
 * Header kinds asset, debt, income and pay as int constants 1 to 4.
 */
package com.dranevan.assetandroid.bean.financial;

public interface IStatementType {

    int TYPE_HEADER_ASSET = 1;
    int TYPE_HEADER_DEBT = 2;
    int TYPE_HEADER_INCOME = 3;
    int TYPE_HEADER_PAY = 4;
}
