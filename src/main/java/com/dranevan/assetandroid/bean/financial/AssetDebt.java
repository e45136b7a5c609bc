/*
 * Pairs two TotalAmount values, one for assets and one for liability, stored and returned as
 * given; both are null until set.
 */
package com.dranevan.assetandroid.bean.financial;

public class AssetDebt {
    private TotalAmount assets;
    private TotalAmount liability;

    public TotalAmount getAssets() {
        return assets;
    }

    public void setAssets(TotalAmount assets) {
        this.assets = assets;
    }

    public TotalAmount getLiability() {
        return liability;
    }

    public void setLiability(TotalAmount liability) {
        this.liability = liability;
    }
}
