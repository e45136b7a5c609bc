/*
 * Process-wide holder for a flag, the version business list and the bargain fee string, all kept
 * in one eagerly created instance with plain getters and setters.
 */
package com.dranevan.assetandroid;

import java.util.ArrayList;

public class AppState {
    
    private final static AppState instance = new AppState();

    private Boolean flag = false;

    private ArrayList versionBusinessList = null;

    /**
     * Holds the formatted percentage and reads 0.0% until UpdateChecker.fetchBargainFee stores a
     * value.
     */
    private String bargainFee = "0.0%";

    public static AppState getInstance() {

        return instance;
    }

    public void setFlag(Boolean setFlag) {
        this.flag = setFlag;
    }

    public Boolean getFlag() {
        return this.flag;
    }

    public ArrayList getVersionBusinessList() {
        return this.versionBusinessList;
    }

    public void setVersionBusinessList(ArrayList businessList) {
        this.versionBusinessList = businessList;
    }

    public void setBargainFee(String fee) {
        this.bargainFee = fee;
    }

    public String getBargainFee() {
        return this.bargainFee;
    }
}
