/*
 * Static helpers over InputMethodManager. Showing focuses a view and asks for the keyboard for it;
 * hiding closes the keyboard by the window token of a view. The Context forms look up the
 * activity's focused view first, and showSoftInput and hideSoftInput simply forward to these.
 */
package com.ixlefen;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens and closes the soft keyboard.
 */
public class KeyboardUtils {

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Focuses the view and opens the keyboard for it.
     */
    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        imm(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Opens the keyboard for the focused view of the activity, or for the window when none is
     * focused.
     */
    public static void showKeyboard(Context context) {
        View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        if (focus != null) {
            showKeyboard(focus);
        } else {
            // With no focused view there is nothing to target, so the keyboard of the window is
            // toggled instead.
            imm(context).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Closes the keyboard of the activity's window.
     */
    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View focus = activity.getCurrentFocus();
            // Any view of the window carries its token, so the decor view serves when nothing has
            // focus. A Context that isn't an Activity is ignored.
            View target = focus != null ? focus : activity.getWindow().getDecorView();
            imm(context).hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        // A null view falls back to the activity's focused view, or to its decor view.
        if (view == null) {
            hideKeyboard(context);
            return;
        }
        imm(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(Context context) {
        showKeyboard(context);
    }

    public static void hideSoftInput(Context context) {
        hideKeyboard(context);
    }

    public static void hideSoftInput(View view) {
        hideKeyboard(view.getContext(), view);
    }
}
