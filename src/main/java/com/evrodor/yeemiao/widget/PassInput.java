/*
 * An EditText for password entry whose key listener accepts only the characters in a fixed string.
 * The listener still reports a plain text input type, so a normal text keyboard is shown, and
 * other characters are dropped by the key listener.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

public class PassInput extends EditText {
    public PassInput(Context context) {
        super(context);
        setKeyListener(new PassKeyListener());
    }

    public PassInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(new PassKeyListener());
    }

    public PassInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setKeyListener(new PassKeyListener());
    }

    /**
     * The full set of characters the field accepts: letters, digits and the listed punctuation.
     */
    private static final String digits = "^._0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ~!@#$%^&*()-+=<>?,\"':;";

    /**
     * NumberKeyListener filters typed and pasted text down to getAcceptedChars.
     */
    private class PassKeyListener extends NumberKeyListener {

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_TEXT;
        }

        @Override
        protected char[] getAcceptedChars() {
            return digits.toCharArray();
        }
    }


}
