package com.dranevan.assetandroid.bean.financial;

/**
 * The ACC price of one training game; an id of 0 means none is on sale.
 */
public class TrainingGamePrice {
    private long id;
    private String acc;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAcc() {
        return acc;
    }

    public void setAcc(String acc) {
        this.acc = acc;
    }
}
