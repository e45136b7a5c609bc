/*
 * Groups AssetStatement entries into an asset list and a liability list. Both start null, and the
 * getters return the stored list itself, so a caller's edits to it change this object.
 */
package com.dranevan.assetandroid.bean.financial;

import java.util.ArrayList;

public class AssetDatas {
    private ArrayList<AssetStatement> asset;
    private ArrayList<AssetStatement> liability;

    public ArrayList<AssetStatement> getAsset() {
        return asset;
    }

    public void setAsset(ArrayList<AssetStatement> asset) {
        this.asset = asset;
    }

    public ArrayList<AssetStatement> getLiability() {
        return liability;
    }

    public void setLiability(ArrayList<AssetStatement> liability) {
        this.liability = liability;
    }
}
