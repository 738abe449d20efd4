/*
 * Integer constants for the multi and single pick modes.
 */
package com.evrodor.module.base.photopicker;

public class PickModes {
    public static final int MODE_MULTI = 1;
    public static final int MODE_SINGLE = 2;
}
