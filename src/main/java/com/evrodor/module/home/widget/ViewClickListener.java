/*
 * Callback with one method that receives the View that was clicked.
 */
package com.evrodor.module.home.widget;

import android.view.View;

public interface ViewClickListener {
    void onViewClicked(View view);
}
