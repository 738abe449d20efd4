/*
 * Every method here, whatever its name or parameters, ends in ToastMaster.shortToast with either a
 * text or a string resource id, so all of them show the same short toast. The int overloads take a
 * resource id, not a number to print.
 */
package com.evrodor.yeemiao.util;

import android.content.Context;

/**
 * Short toasts of the older screens under the names they call them by (ToastMaster shows them).
 */
public class ToastUtils {

    public static void show(String text) {
        ToastMaster.shortToast(text);
    }

    public static void show(int textId) {
        ToastMaster.shortToast(textId);
    }

    public static void show(Context context, int textId) {
        ToastMaster.shortToast(textId);
    }

    public static void showIn(Context context, int textId) {
        ToastMaster.shortToast(textId);
    }

    public static void showToast(String text) {
        ToastMaster.shortToast(text);
    }

    public static void showToast(int textId) {
        ToastMaster.shortToast(textId);
    }

    public static void showMessage(String text) {
        ToastMaster.shortToast(text);
    }

    public static void showMessage(int textId) {
        ToastMaster.shortToast(textId);
    }

    public static void showWarning(int textId) {
        ToastMaster.shortToast(textId);
    }
}
