// Stand-in for oubowu's com.oubowu.stickyitemdecoration.OnStickyChangeListener (not served by any
// registry): told when the floating header should be shown at an offset or hidden.
package com.oubowu.stickyitemdecoration;

public interface OnStickyChangeListener {
    void onScrollable(int offset);

    void onInVisible();
}
