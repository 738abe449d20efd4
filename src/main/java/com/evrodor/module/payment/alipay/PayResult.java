/*
 * Splits the raw result on ";" and keeps the value between "resultStatus={" and the last "}" of
 * that part; the status stays null when the input is null or empty or has no resultStatus part.
 */
package com.evrodor.module.payment.alipay;

import android.text.TextUtils;

/**
 * The result string of Alipay's PayTask.pay, "resultStatus={9000};memo={...};result={...}",
 * taken apart; resultStatus is what PayManager reads (9000 paid, 8000 being confirmed, 6001
 * cancelled, anything else failed).
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // For the part "resultStatus={9000}" the value starts right after "resultStatus={" and
        // ends before the closing brace, giving "9000".
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
