package com.alreza.common.model;

import java.util.Map;

/** Reads the map an Alipay payment answers with: resultStatus, result and memo. */
public class PayResultParser {
    private final String resultStatus;

    public PayResultParser(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
