/*
 * Contract PtrFrame consults before a downward pull from the start position, and calls once a
 * refresh starts.
 */
package com.evrodor.common.widget.ptr;

import android.view.View;

/**
 * Decides whether a pull may start a refresh, and runs the refresh.
 */
public interface PtrCheckHandler {

    boolean checkCanDoRefresh(PtrFrame frame, View content, View header);

    void onRefreshBegin(PtrFrame frame);
}
