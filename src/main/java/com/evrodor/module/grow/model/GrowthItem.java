package com.evrodor.module.grow.model;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;

/**
 * One card of the growth statistics row: title, styled value, time text (unit) and icon.
 */
public class GrowthItem {
    public String title;
    public SpannableStringBuilder content;
    public String unit;
    public Drawable icon;
}
