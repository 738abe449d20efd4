/*
 * Told of each change of the adapter's status code, never of a repeated value.
 */
package com.evrodor.common.widget.list;

public interface StatusListener {
    void onStatusChanged(int newStatus);
}
