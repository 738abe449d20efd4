/*
 * Handles three broadcasts and ignores any other action. After boot it resumes stopped JPush
 * delivery. On the login-out action it signs the user out and opens the login screen. On the
 * show-notification action it turns a JSON extra into a JPush local notification.
 */
package com.evrodor.module.base.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.PushInfo;
import com.evrodor.module.base.route.LoginRouter;

public class MainReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // Resumes only when push is stopped, so a running push service is left as it is.
            if (JPushInterface.isPushStopped(YeemiaoApp.getInstance())) {
                JPushInterface.resumePush(YeemiaoApp.getInstance());
            }
        } else if (IntentActions.ACTION_LOGIN_OUT.equals(action)) {
            logout(context);
        } else if (IntentActions.ACTION_SHOW_NOTIFICATION.equals(action)) {
            if (intent.hasExtra(IntentActions.EXTRA_KEY)) {
                String notifyExtra = intent.getStringExtra(IntentActions.EXTRA_KEY);
                if (notifyExtra != null) {
                    // A parse or JPush failure is caught and printed, so a malformed extra drops
                    // only this notification and does not crash the receiver.
                    try {
                        JPushLocalNotification notification = new JPushLocalNotification();
                        PushInfo pushInfo = GsonUtils.fromJsonClass(notifyExtra, PushInfo.class);
                        notification.setTitle(pushInfo.title);
                        notification.setContent(pushInfo.message);
                        // The raw JSON is passed on as extras, so the notification keeps every
                        // field, not just the parsed title, message and id.
                        notification.setExtras(notifyExtra);
                        notification.setNotificationId(pushInfo.messageId);
                        JPushInterface.addLocalNotification(context, notification);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 业务登出操作
     */
    private void logout(Context context) {
        AccountManager.getInstance().logoutUser();
        ToastUtils.showToast("您的账号已在其他设备登录");
        YeemiaoApp.getInstance().getAppComponent().onLogout();
        LoginRouter.openLogin(context, false, false, true);
    }
}
