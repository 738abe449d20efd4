/*
 * Shows and hides the soft keyboard through the system InputMethodManager. hideSoftInput finds the
 * focused view and passes it to hideSoftInputFromWindow, which hides by that view's window token.
 */
package com.evrodor.yeemiao.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard of the older screens.
 */
public class ViewUtils {

    /**
     * Hides the keyboard from the activity's focused view, if any.
     */
    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            hideSoftInputFromWindow(activity, focus);
        }
    }

    public static void hideSoftInputFromWindow(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the service lookup yields null, the call is skipped silently.
        if (manager != null) {
            // Flags 0 hides the keyboard however it was shown, not only when it was shown
            // implicitly.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the field and shows the keyboard for it.
     */
    public static void showSoftInputFormWindow(Context context, EditText editText) {
        // Focus comes first because the input method shows only for the view that has focus.
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // SHOW_IMPLICIT is a request the system may decline.
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
