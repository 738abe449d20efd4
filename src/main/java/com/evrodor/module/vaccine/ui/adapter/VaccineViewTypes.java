/*
 * Row kinds for the knowledge list, matched against each item's start value.
 */
package com.evrodor.module.vaccine.ui.adapter;

public class VaccineViewTypes {

    public static final int TYPE_TITLE = 0;

    public static final int TYPE_IMAGE = 1;

    public static final int TYPE_HEADER = 2;


}
