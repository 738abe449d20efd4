package com.evrodor.module.base.widget;

import android.text.InputFilter;
import android.text.Spanned;

import com.evrodor.common.util.StringUtils;

/**
 * Input filter for a person's name: only Chinese characters and letters are let through, any other
 * typed or pasted character is dropped.
 */
public class NameInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (StringUtils.isChineseOrLetter(String.valueOf(c))) {
                kept.append(c);
            } else {
                changed = true;
            }
        }
        // null keeps the source as typed
        return changed ? kept.toString() : null;
    }
}
