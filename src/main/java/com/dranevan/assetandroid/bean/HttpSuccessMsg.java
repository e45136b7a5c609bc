package com.dranevan.assetandroid.bean;

/**
 * Answer of a purchase: success, or a code such as 2001 (balance too low).
 */
public class HttpSuccessMsg {
    private boolean success;
    private int code;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
