/*
 * Handles an app-wide broadcast whose int extra msg_type selects the action; the only type
 * handled, token expiry, closes every tracked screen, opens the login screen and shows a toast.
 */
package com.evrodor.yeemiao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.login.ui.LoginActivity;
import com.evrodor.yeemiao.util.ToastMaster;

public class GlobalReceiver extends BroadcastReceiver {

    /**
     * Action string for broadcasts meant for this receiver; MSG_TOKEN_EXPIRED is the msg_type
     * value it acts on.
     */
    public static final String ACTION = "com.evrodor.yeemiao.intent.GLOBAL_MSG";
    public static final int MSG_TOKEN_EXPIRED = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the fallback when msg_type is absent, so such intents and any value other than
        // MSG_TOKEN_EXPIRED do nothing.
        int msgType = intent.getIntExtra("msg_type", -1);
        if (msgType != -1) {
            switch (msgType) {
                case MSG_TOKEN_EXPIRED:
                    onTokenExpired(context);
                    break;
            }
        }
    }

    // 帐号在其他设备登录：关闭所有界面并跳转登录界面。
    private void onTokenExpired(Context context) {
        YeemiaoApp.getInstance().getActivityStack().finishAll();
        // Screens are finished first so the login page ends up alone; NEW_TASK is required because
        // a receiver's Context is not an Activity.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ToastMaster.shortToast("您的帐号已在其他设备登录");
    }
}
