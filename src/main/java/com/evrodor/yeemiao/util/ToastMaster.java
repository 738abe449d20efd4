/*
 * Shows short toasts using the application instance as the context, so callers need no Context of
 * their own. Each call builds and shows a new Toast.
 */
package com.evrodor.yeemiao.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.evrodor.module.base.YeemiaoApp;

public class ToastMaster {

    /**
     * Private, so the class is used only through its static methods.
     */
    private ToastMaster() {
    }

    public static void shortToast(String toastText) {
        toast(YeemiaoApp.getInstance(), toastText, Toast.LENGTH_SHORT);
    }

    public static void shortToast(int textId) {
        toast(YeemiaoApp.getInstance(), textId, Toast.LENGTH_SHORT);
    }

    @SuppressLint("ShowToast")
    private static void toast(Context context, String text, int duration) {
        Toast mToast;

        mToast = Toast.makeText(context, text, duration);
        mToast.setText(text);

        mToast.show();
    }

    @SuppressLint("ShowToast")
    private static void toast(Context context, int text, int duration) {
        Toast mToast;

        // The int overload passes a string resource id, which both makeText and setText resolve to
        // text.
        mToast = Toast.makeText(context, text, duration);
        mToast.setText(text);

        mToast.show();
    }

}
