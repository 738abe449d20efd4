// Stand-in for Ping++'s com.pingplusplus.android.PaymentActivity (not served by any registry); a
// billing stand-in. Started for result with the charge under EXTRA_CHARGE, it finishes at once
// with RESULT_OK and the extras the SDK returns: pay_result "fail" (unpaid), error_msg, extra_msg.
// Only a test's own call of setPaidForTest(true) makes it answer "success"; nothing else (no start,
// setting, property or date) can. Needs a manifest entry as the SDK's activity does.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    private static volatile boolean paidForTest;

    /** For tests only: makes the following payments answer "success" (true) or "fail" (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        String charge = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_CHARGE);
        if (charge == null) {
            data.putExtra("pay_result", "invalid");
            data.putExtra("error_msg", "charge_missing");
            data.putExtra("extra_msg", "");
        } else if (paidForTest) {
            data.putExtra("pay_result", "success");
            data.putExtra("error_msg", "");
            data.putExtra("extra_msg", "");
        } else {
            data.putExtra("pay_result", "fail");
            data.putExtra("error_msg", "channel_returns_fail");
            data.putExtra("extra_msg", "Ping++ payment is not available");
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
