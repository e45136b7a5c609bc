package com.dranevan.assetandroid.bean;

/**
 * Response wrapper whose payload under "data" is kept as JSON text.
 */
public class ASNetworkRespModel {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
