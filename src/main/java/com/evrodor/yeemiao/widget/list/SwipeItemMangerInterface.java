/*
 * Contract for tracking which swipe rows are open, by position or by SwipeLayout, with open and
 * close operations and a mode taken from Attributes.Mode.
 */
package com.evrodor.yeemiao.widget.list;

import com.evrodor.yeemiao.widget.SwipeLayout;

import java.util.List;

public interface SwipeItemMangerInterface {
    void openItem(int position);
    void closeItem(int position);
    void closeAllExcept(SwipeLayout layout);
    void closeAllItems();
    void removeShownLayouts(SwipeLayout layout);
    boolean isOpen(int position);
    Attributes.Mode getMode();
    void setMode(Attributes.Mode mode);
    List<Integer> getOpenItems();
    List<SwipeLayout> getOpenLayouts();
}
