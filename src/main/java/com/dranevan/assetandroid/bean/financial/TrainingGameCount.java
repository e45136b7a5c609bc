/*
 * Holds two counts of training games, bought and played, as ints that read 0 until set.
 */
package com.dranevan.assetandroid.bean.financial;

/**
 * Training games bought (total) and played (consumed).
 */
public class TrainingGameCount {
    private int total;
    /**
     * total minus consumed gives the games still unplayed; for example, 5 and 2 leave 3.
     */
    private int consumed;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getConsumed() {
        return consumed;
    }

    public void setConsumed(int consumed) {
        this.consumed = consumed;
    }
}
