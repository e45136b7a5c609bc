/*
 * Holds one transfer's fields and its two sides as nested Party objects. All values are plain data
 * behind getters and setters, and no logic here ties typ, state or the parties together.
 */
package com.dranevan.assetandroid.bean;

/**
 * One ACC transfer from GET /bill/transfers/{id}. typ 1 is received (the payer is the
 * counterpart), 2 is paid (the payee is).
 */
public class TradeDetail {
    private String id;
    private int typ;
    /**
     * Amount is text, so sums or comparisons need parsing first; an unset value stays null.
     */
    private String amount;
    private String state;
    private String title;
    /**
     * paid_at and time are separate text fields; nothing here relates or formats them.
     */
    private String paid_at;
    private String time;
    /**
     * Neither side has a default, so each stays null until set.
     */
    private Party payer;
    private Party payee;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPaid_at() {
        return paid_at;
    }

    public void setPaid_at(String paid_at) {
        this.paid_at = paid_at;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Party getPayer() {
        return payer;
    }

    public void setPayer(Party payer) {
        this.payer = payer;
    }

    public Party getPayee() {
        return payee;
    }

    public void setPayee(Party payee) {
        this.payee = payee;
    }

    /**
     * A side of the transfer; is_sys marks the system account.
     */
    public static class Party {
        /**
         * Party carries no id, so a side can be shown by avatar and nickname but not looked up.
         */
        private String avatar;
        private String nickname;
        /**
         * False unless set.
         */
        private boolean is_sys;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public boolean isIs_sys() {
            return is_sys;
        }

        public void setIs_sys(boolean is_sys) {
            this.is_sys = is_sys;
        }
    }
}
