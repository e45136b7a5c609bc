package com.dranevan.assetandroid.im.bean;

/**
 * Reply of a join application: status 0 pending, 1 approved, 2 refused.
 */
public class GroupApplicationResp {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
