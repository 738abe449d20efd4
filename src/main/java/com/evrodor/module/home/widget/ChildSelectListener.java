/*
 * Callback with one method that receives the Child object chosen by a selection.
 */
package com.evrodor.module.home.widget;

import com.evrodor.module.base.model.vo.Child;

public interface ChildSelectListener {
    void onChildSelected(Child child);
}
