/*
 * Holds one cash-flow entry's id, its name and its signed amount, all as text.
 */
package com.dranevan.assetandroid.bean.financial;

/**
 * One cash-flow entry; a negative amount is an outflow.
 */
public class CashData {
    private String id;
    private String name;
    /**
     * The sign is part of the text: "-200" is an outflow of 200, so parse the value before any
     * arithmetic.
     */
    private String amount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
