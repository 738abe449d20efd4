/*
 * Plain value for a tip: a string-resource title, free text and a drawable-resource icon, all set
 * in the constructor.
 */
package com.evrodor.module.child.model;

import androidx.annotation.StringRes;
import androidx.annotation.DrawableRes;

public class TipItem {

    @StringRes
    public int titleRes;

    public String text;

    @DrawableRes
    public int iconRes;

    public TipItem(@StringRes int titleRes, String text, @DrawableRes int iconRes) {
        this.titleRes = titleRes;
        this.text = text;
        this.iconRes = iconRes;
    }
}
