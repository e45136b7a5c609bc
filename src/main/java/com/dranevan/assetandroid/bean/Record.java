/*
 * Models one row of a mixed bill list in which a bill and a day header share one type, told apart
 * by itemType. Header rows are built with the two-argument constructor, and bill rows with the
 * no-argument one plus setters.
 */
package com.dranevan.assetandroid.bean;

/**
 * One row of the ACC bills list: a bill from GET /bill/bills, or a day header (itemType 2) whose
 * amount is that day's income. typ 1 is income, 2 is expense.
 */
public class Record {
    /**
     * No setter exists, so itemType is fixed at construction: 0 for rows made with the no-argument
     * constructor, the given value otherwise.
     */
    private int itemType;
    private String id;
    private String time;
    private String title;
    private int typ;
    /**
     * Kept as text, so any sum or comparison needs parsing first.
     */
    private String amount;
    private String avatar;
    private boolean isSys;
    private String transfer_id;

    public Record() {
    }

    /**
     * Sets only itemType and time; a header's amount has to be set afterwards with setAmount.
     */
    public Record(int itemType, String time) {
        this.itemType = itemType;
        this.time = time;
    }

    public int getItemType() {
        return itemType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTyp() {
        return typ;
    }

    public void setTyp(int typ) {
        this.typ = typ;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean getIsSys() {
        return isSys;
    }

    public void setIsSys(boolean isSys) {
        this.isSys = isSys;
    }

    public String getTransfer_id() {
        return transfer_id;
    }

    public void setTransfer_id(String transfer_id) {
        this.transfer_id = transfer_id;
    }
}
