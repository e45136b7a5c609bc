/*
 * Holds wallet values: coin and token as longs, acc as a double and acc_address as a string.
 * Everything is only stored and returned; numbers read 0 and the address null until set.
 */
package com.dranevan.assetandroid.bean.financial;

public class Wallet {
    private long coin;
    private long token;
    private double acc;
    private String acc_address;

    public long getCoin() {
        return coin;
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public long getToken() {
        return token;
    }

    public void setToken(long token) {
        this.token = token;
    }

    public double getAcc() {
        return acc;
    }

    public void setAcc(double acc) {
        this.acc = acc;
    }

    public String getAcc_address() {
        return acc_address;
    }

    public void setAcc_address(String acc_address) {
        this.acc_address = acc_address;
    }
}
