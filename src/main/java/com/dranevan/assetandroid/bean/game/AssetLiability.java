/*
 * Groups a balance sheet: two lists of SheetBean sections, one for debts and one for assets, each
 * with its own total string. The totals are stored as given and never computed from the lists, so
 * callers must keep them consistent.
 */
package com.dranevan.assetandroid.bean.game;

import java.util.ArrayList;

public class AssetLiability {
    private ArrayList<SheetBean> Debts;
    private ArrayList<SheetBean> Assets;
    private String AssetTotal;
    private String DebtsTotal;

    public ArrayList<SheetBean> getDebts() {
        return Debts;
    }
    public void setDebts(ArrayList<SheetBean> value) {
        this.Debts = value;
    }

    public ArrayList<SheetBean> getAssets() {
        return Assets;
    }
    public void setAssets(ArrayList<SheetBean> value) {
        this.Assets = value;
    }

    public String getAssetTotal() {
        return AssetTotal;
    }
    public void setAssetTotal(String value) {
        this.AssetTotal = value;
    }

    public String getDebtsTotal() {
        return DebtsTotal;
    }
    public void setDebtsTotal(String value) {
        this.DebtsTotal = value;
    }
}
