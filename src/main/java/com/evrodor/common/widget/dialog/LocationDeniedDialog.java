/*
 * Prompts the user to turn on location services, reusing the views of SettingsPromptDialog with
 * fixed texts; confirming opens the system location settings.
 */
package com.evrodor.common.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.evrodor.yeemiao.R;

/**
 * 定位服务未开启时的提示弹窗，可跳转到系统定位设置
 */

public class LocationDeniedDialog extends AppSettingsDialog.SettingsPromptDialog implements View.OnClickListener {

    private LocationDeniedDialog(Context context) {
        super(context);
        titleView.setText("定位服务未开启");
        messageView.setText("打开定位服务，获取更多信息");
        negativeButton.setText("取消");
        positiveButton.setText("开启定位");
    }

    @Override
    public void onClick(View v) {
        // Only the aec view opens the location settings screen; any click then dismisses.
        if (v.getId() == R.id.aec) {
            Intent callIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            getContext().startActivity(callIntent);
        }
        safeDismiss();
    }

    /**
     * Builds a new dialog on every call; no reference is kept.
     */
    public static void showLocationDialog(Activity activity) {
        LocationDeniedDialog dialog = new LocationDeniedDialog(activity);
        dialog.show();
    }
}
