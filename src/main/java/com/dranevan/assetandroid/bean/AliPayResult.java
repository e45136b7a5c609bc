package com.dranevan.assetandroid.bean;

import java.util.Map;

/**
 * Result of an Alipay payV2 call; "9000" in resultStatus means paid.
 */
public class AliPayResult {
    private String resultStatus;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
