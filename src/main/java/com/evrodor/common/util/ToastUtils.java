/*
 * Every public method ends in the private show(text, duration): the text and resource variants are
 * aliases of show and showLong, resource ids are resolved with the application context first, and
 * the toast is built inside a Runnable passed to CommonApp's runOnUiThread. showError shows an
 * ordinary short toast.
 */
package com.evrodor.common.util;

import android.widget.Toast;

import androidx.annotation.StringRes;

import com.evrodor.common.CommonApp;

/**
 * Short and long toasts from text or string resources, shown with the application context.
 */
public class ToastUtils {

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(@StringRes int resId) {
        // The string is looked up at call time, before the toast Runnable is queued.
        show(CommonApp.getContext().getString(resId));
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showError(CharSequence text) {
        show(text);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(@StringRes int resId) {
        show(resId);
    }

    public static void showLongToast(CharSequence text) {
        showLong(text);
    }

    public static void showText(CharSequence text) {
        show(text);
    }

    public static void showTextToast(CharSequence text) {
        show(text);
    }

    public static void showToastText(CharSequence text) {
        show(text);
    }

    public static void showRes(@StringRes int resId) {
        show(resId);
    }

    public static void showToastRes(@StringRes int resId) {
        show(resId);
    }

    public static void showToastResource(@StringRes int resId) {
        show(resId);
    }

    private static void show(final CharSequence text, final int duration) {
        // text and duration are final because the anonymous Runnable captures them; the Toast is
        // made and shown only when that Runnable runs.
        CommonApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CommonApp.getContext(), text, duration).show();
            }
        });
    }
}
