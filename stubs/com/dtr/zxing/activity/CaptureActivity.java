// Stand-in for the dtr ZXing scanner's com.dtr.zxing.activity.CaptureActivity (no registry serves
// it): the full-screen scanner. There is no camera here: the screen shows a title and a tip and
// never decodes on its own. handleDecode(result, bundle) answers the decoded text to the caller
// ("QRCode") as the scanner does; a test or run may call it to stand in for a scan.
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dtr.zxing.utils.BeepManager;
import com.dtr.zxing.utils.InactivityTimer;
import com.google.zxing.Result;

public class CaptureActivity extends Activity {
    protected TextView titleView;
    protected TextView tipView;
    protected InactivityTimer inactivityTimer;
    protected BeepManager beepManager;
    private boolean previewRunning;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void startForResult(Activity activity, int requestCode, Bundle extras) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        tipView = new TextView(this);
        root.addView(titleView);
        root.addView(tipView);
        setContentView(root);
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        previewRunning = true;
    }

    public void handleDecode(Result rawResult, Bundle bundle) {
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        Intent intent = new Intent();
        intent.putExtra("QRCode", rawResult.getText());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    public void restartPreviewAfterDelay(long delayMS) {
        previewRunning = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                previewRunning = true;
            }
        }, delayMS);
    }

    public boolean isPreviewRunning() {
        return previewRunning;
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
