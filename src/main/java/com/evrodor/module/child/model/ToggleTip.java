/*
 * Plain value for a selectable tip: a string-resource title, text, a selected flag and a
 * dismissible flag.
 */
package com.evrodor.module.child.model;

import androidx.annotation.StringRes;

public class ToggleTip {

    @StringRes
    public int titleRes;

    public String text;

    public boolean selected;

    public boolean dismissible;

    /**
     * Shorthand constructor; dismissible defaults to false.
     */
    public ToggleTip(@StringRes int titleRes, String text, boolean selected) {
        this(titleRes, text, selected, false);
    }

    public ToggleTip(@StringRes int titleRes, String text, boolean selected, boolean dismissible) {
        this.titleRes = titleRes;
        this.text = text;
        this.selected = selected;
        this.dismissible = dismissible;
    }
}
