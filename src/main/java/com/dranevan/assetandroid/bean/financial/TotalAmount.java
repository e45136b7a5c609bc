package com.dranevan.assetandroid.bean.financial;

/**
 * A total computed by the server, as numeric text.
 */
public class TotalAmount {
    private String total_amount;

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }
}
