// Stand-in for the dtr ZXing scanner's com.dtr.zxing.utils.BeepManager (no registry serves it):
// the scan-success signal; it vibrates briefly (no sound file is bundled).
package com.dtr.zxing.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class BeepManager {
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public void playBeepSoundAndVibrate() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }
}
