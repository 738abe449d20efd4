package com.evrodor.module.child.model;

import androidx.annotation.StringRes;
import androidx.annotation.p;

/**
 * A tip row with a title resource, free text and an icon resource.
 */
public class TipItem {

    @StringRes
    public int titleRes;

    public String text;

    @p
    public int iconRes;

    public TipItem(@StringRes int titleRes, String text, @p int iconRes) {
        this.titleRes = titleRes;
        this.text = text;
        this.iconRes = iconRes;
    }
}
