/*
 * Pairs a need_pay flag with a fee held as a String. Nothing links the two, so fee can hold a
 * value while need_pay is false.
 */
package com.dranevan.assetandroid.bean;

public class CommentFee {
    private boolean need_pay;
    private String fee;

    public boolean isNeed_pay() {
        return need_pay;
    }

    public void setNeed_pay(boolean need_pay) {
        this.need_pay = need_pay;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
}
