/*
 * Adds two independent flags, assets and liability, to StatementsType; both default to false and
 * nothing stops them being true together.
 */
package com.dranevan.assetandroid.bean.financial;

public class AssetsType extends StatementsType {
    private boolean assets;
    private boolean liability;

    public boolean isAssets() {
        return assets;
    }

    public void setAssets(boolean assets) {
        this.assets = assets;
    }

    public boolean isLiability() {
        return liability;
    }

    public void setLiability(boolean liability) {
        this.liability = liability;
    }
}
