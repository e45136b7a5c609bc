/*
 * One section of a sheet: a code, a category, a list of Detail rows and a total string. Total is
 * set separately and is not summed from Details, so editing the list leaves it unchanged.
 */
package com.dranevan.assetandroid.bean.game;

import java.util.ArrayList;

public class SheetBean {
    private String Code;
    private String Category;
    private ArrayList<Detail> Details;
    private String Total;

    public String getTotal() {
        return Total;
    }
    public void setTotal(String value) {
        this.Total = value;
    }

    public String getCode() {
        return Code;
    }
    public void setCode(String value) {
        this.Code = value;
    }

    public String getCategory() {
        return Category;
    }
    public void setCategory(String value) {
        this.Category = value;
    }

    public ArrayList<Detail> getDetails() {
        return Details;
    }
    public void setDetails(ArrayList<Detail> value) {
        this.Details = value;
    }
}
