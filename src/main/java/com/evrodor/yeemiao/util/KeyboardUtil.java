/*
 * Forwards to ViewUtils under the names the older screens call, so the behaviour itself lives in
 * ViewUtils.
 */
package com.evrodor.yeemiao.util;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

/**
 * Soft keyboard (ViewUtils does the work).
 */
public class KeyboardUtil {

    public static void hideSoftInput(Activity activity) {
        ViewUtils.hideSoftInput(activity);
    }

    public static void showKeyboard(Context context, EditText editText) {
        ViewUtils.showSoftInputFormWindow(context, editText);
    }
}
