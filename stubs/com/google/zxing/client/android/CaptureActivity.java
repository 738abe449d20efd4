// Stand-in for ZXing Barcode Scanner's com.google.zxing.client.android.CaptureActivity (the
// scanner app's screen, not in zxing core; no registry serves it). There is no camera here: the
// screen is empty and never decodes on its own; handleDecode(result) answers the decoded text to
// the caller ("QRCode") as the app's callers read it. A test or run may call it to stand in for a scan.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.zxing.Result;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    public void handleDecode(Result rawResult) {
        Intent intent = new Intent();
        intent.putExtra("QRCode", rawResult.getText());
        setResult(RESULT_OK, intent);
        finish();
    }
}
