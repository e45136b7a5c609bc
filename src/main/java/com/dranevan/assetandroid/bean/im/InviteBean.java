/*
 * Holds one friend request, or a section header row when header is true, for a list that mixes
 * both. Status fields are int codes and fee is text.
 */
package com.dranevan.assetandroid.bean.im;

/**
 * A friend request. approving: 0 pending, 1 accepted, 2 refused. fee_state: 0 none, 1 paid,
 * 2 refunded. header marks the list's section header rows, which are not requests.
 */
public class InviteBean {
    private String id;
    /**
     * An int defaults to 0, which is the pending code, so an unset value reads as pending.
     */
    private int approving;
    private User sender;
    private User receiver;
    /**
     * Text, so parse it before any arithmetic.
     */
    private String fee;
    /**
     * Also 0 when unset, which reads as no fee.
     */
    private int fee_state;
    /**
     * A row with header true is not a request, so code that reads sender, fee or approving should
     * check isHeader first; the field is false unless set.
     */
    private boolean header;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getApproving() {
        return approving;
    }

    public void setApproving(int approving) {
        this.approving = approving;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public User getReceiver() {
        return receiver;
    }

    public void setReceiver(User receiver) {
        this.receiver = receiver;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public int getFee_state() {
        return fee_state;
    }

    public void setFee_state(int fee_state) {
        this.fee_state = fee_state;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
