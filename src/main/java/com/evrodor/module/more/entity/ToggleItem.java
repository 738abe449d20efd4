/*
 * Holds a single checked state for a toggle row.
 */
package com.evrodor.module.more.entity;

public class ToggleItem {
    public boolean checked;
}
