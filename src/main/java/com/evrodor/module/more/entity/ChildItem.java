/*
 * Wraps one Child so it can be handed to the adapter as a list row.
 */
package com.evrodor.module.more.entity;

import com.evrodor.module.base.model.vo.Child;

public class ChildItem {
    public Child child;
}
