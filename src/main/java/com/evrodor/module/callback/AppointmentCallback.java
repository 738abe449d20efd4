/*
 * Declares a host callback for binding a context, showing messages, titling and clearing.
 */
package com.evrodor.module.callback;

import android.content.Context;

public interface AppointmentCallback {

    void bind(Context mContext);

    boolean isShowing();

    void showMessage(String message);

    void setTitle(String title);

    void clear();
}
