package com.dranevan.assetandroid.bean.financial;

/**
 * 财富自由度 as a fraction string: "0.35" is 35%.
 */
public class Freedom {
    private String freedom;

    public String getFreedom() {
        return freedom;
    }

    public void setFreedom(String freedom) {
        this.freedom = freedom;
    }
}
