/*
 * Length-limiting input filter that shows a toast when an edit is fully rejected: the platform
 * LengthFilter returns an empty string when no characters fit, and that result triggers a message
 * built from fieldName.
 */
package com.evrodor.module.circle.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import java.util.Locale;

public class MaxLengthFilter extends InputFilter.LengthFilter {

    private Context context;
    private int maxLength;
    private String fieldName;

    /**
     * Constructor for the filter.
     *
     * @param max the maximum length of the text
     */
    public MaxLengthFilter(Context context, int max, String fieldName) {
        super(max);
        this.context = context;
        this.maxLength = max;
        this.fieldName = fieldName;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // A partial fit returns a non-empty prefix and shows no toast; a null result, meaning the
        // edit is accepted, shows none either.
        CharSequence sequence = super.filter(source, start, end, dest, dstart, dend);
        if ("".equals(sequence)) {
            String toastMsg = String.format(Locale.CHINESE, "输入内容不能超过%s字", fieldName);
            Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
        }
        return sequence;
    }
}
