/*
 * Performs one tick of the activity's code-button countdown. It shows the remaining seconds and
 * reposts itself a second later while the activity is not finishing; at zero it re-enables the
 * button instead.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.yeemiao.R;

class WaitTimeRunnable implements Runnable {
    final SetPhonePassworActivity activity;

    WaitTimeRunnable(final SetPhonePassworActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.waitSeconds == 0) {
            activity.setVCodeBtnEnable(true, R.string.get_validate_code_again);
            activity.waitSeconds = 60;
        } else {
            // With waitSeconds at 5 the button reads "5s", then "4s" one second later, and so on
            // down to "1s".
            String text = String.format("%ds", activity.waitSeconds);
            activity.setVCodeBtnEnable(false, text);
            // Skipping the repost once the activity is finishing ends the tick chain after the
            // screen closes.
            if (!activity.isFinishing()) {
                SetPhonePassworActivity.handler.postDelayed(activity.waitTimeRunnable, 1000);
            }
        }
        activity.waitSeconds--;
    }

}
