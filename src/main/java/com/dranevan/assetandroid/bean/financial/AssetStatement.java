package com.dranevan.assetandroid.bean.financial;

import java.util.ArrayList;

/**
 * One type group of GET /statements/assets: the type name and its asset or liability rows.
 */
public class AssetStatement {
    private String asset_type;
    private ArrayList<AssetBean> rows;

    public String getAsset_type() {
        return asset_type;
    }

    public void setAsset_type(String asset_type) {
        this.asset_type = asset_type;
    }

    public ArrayList<AssetBean> getRows() {
        return rows;
    }

    public void setRows(ArrayList<AssetBean> rows) {
        this.rows = rows;
    }
}
