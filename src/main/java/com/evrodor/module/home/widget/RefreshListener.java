/*
 * Callback with a single no-argument method, onRefresh, for refresh requests.
 */
package com.evrodor.module.home.widget;

public interface RefreshListener {

    void onRefresh();
}
