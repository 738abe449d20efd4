// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by any registry); a billing
// stand-in. There is no Alipay here: pay(...) answers unpaid, in the SDK's result format
// "resultStatus={4000};memo={...};result={}" (4000: payment failed). Only a test's own call of
// setPaidForTest(true) makes it answer paid (9000); nothing else (no start, setting, property or
// date) can.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paidForTest;

    private final Activity activity;

    /** For tests only: makes the following pay(...) calls answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns at once and ignores isShowPayLoading, whereas the SDK runs the Alipay payment flow
     * and blocks until it ends.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paidForTest) {
            return "resultStatus={9000};memo={};result={" + (orderInfo == null ? "" : orderInfo) + "}";
        }
        return "resultStatus={4000};memo={Alipay is not available};result={}";
    }

    public String getVersion() {
        return "stand-in";
    }
}
